package net.zenvanor.vortexsellchests.config.chest;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.annotation.yaml.YamlId;
import net.zenvanor.vinject.annotation.yaml.YamlItem;

/**
 * The main menu of a sell chest. The no-arg defaults form a small working menu (used when a reference is missing).
 */
@Data
@YamlItem
public class MainGuiSettings {
    @YamlId
    private String id = "default";

    @Key("Title")
    private String title = "Sell Chest";

    @Key("Rows")
    private int rows = 3;

    @Key("Filler")
    private String filler = "GRAY_STAINED_GLASS_PANE";

    @Key("Items")
    private List<GuiItemSettings> items = new ArrayList<>(List.of(
            new GuiItemSettings(11, "GOLD_INGOT", "<gold>Statistics",
                    List.of("<gray>Earned: <white><money>", "<gray>Sold: <white><sold>"), "NONE"),
            new GuiItemSettings(15, "CHEST", "<yellow>Pick Up", null, "PICK_UP")));
}
