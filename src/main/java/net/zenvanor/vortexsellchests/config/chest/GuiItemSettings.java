package net.zenvanor.vortexsellchests.config.chest;

import java.util.List;

import lombok.Data;

import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.annotation.yaml.YamlItem;

@Data
@YamlItem
public class GuiItemSettings {

    @Key("Slot")
    private int slot;
    
    @Key("X")
    private int x = -1;
    
    @Key("Y")
    private int y = -1;
    
    @Key("Material")
    private String material;

    @Key("Name")
    private String name;

    @Key("Lore")
    private List<String> lore;

    @Key("Action")
    private String action;

    // Per-button click actions. If left blank, falls back to "Action".
    @Key("Left Click Action")
    private String leftClickAction;

    @Key("Right Click Action")
    private String rightClickAction;

    public GuiItemSettings() {
    }

    public GuiItemSettings(int slot, String material, String name, List<String> lore, String action) {
        this.slot = slot;
        this.material = material;
        this.name = name;
        this.lore = lore;
        this.action = action;
    }

    // Without an explicit slot, the slot is derived from X/Y on a 9-wide grid.
    public int getSlot() {
        // A Slot of 0 counts as unset, so X/Y win even over an explicit "Slot: 0". Both must be
        // non-negative, and -1 marks them unset. Example: X=2, Y=1 gives slot 11.
        if (slot == 0 && x >= 0 && y >= 0) {
            return x + (y * 9);
        }
        return slot;
    }

    /** Returns the effective LEFT click action, defaulting to the button-level Action. */
    public String getEffectiveLeftClickAction() {
        // An empty string falls back just like null. The result is null when Action is also unset.
        return (leftClickAction != null && !leftClickAction.isEmpty()) ? leftClickAction : action;
    }

    /** Returns the effective RIGHT click action, defaulting to the button-level Action. */
    public String getEffectiveRightClickAction() {
        return (rightClickAction != null && !rightClickAction.isEmpty()) ? rightClickAction : action;
    }
}
