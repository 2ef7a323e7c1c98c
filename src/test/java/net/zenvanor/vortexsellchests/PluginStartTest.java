/*
 * Checks startup on a fresh server folder: the data folder holds config.yml, the chests, fuels,
 * boosters and gui/main entries and the database file, the plugin is enabled, and a console give
 * hands the player tagged chest items.
 */
package net.zenvanor.vortexsellchests;

import java.io.File;
import java.util.Arrays;

import net.zenvanor.vortexsellchests.api.VortexSellChestsApi;

import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PluginStartTest extends ServerTest {

    @Test
    void loadsEnablesWritesItsFilesAndGivesChests() {
        File data = new File(folder.toFile(), "plugins/VortexSellChests");
        // exists() holds for files and folders alike, and the name is the failure message, so a
        // missing entry is named.
        for (String name : new String[]{"config.yml", "chests", "fuels", "boosters", "gui/main", "database.db"}) {
            assertTrue(new File(data, name).exists(), name);
        }
        assertTrue(VortexSellChestsApi.getPlugin().isEnabled());

        server.dispatch(server.getConsole(), "vsc give Steve tier1 2");

        // Takes the first stack whose persistent data holds the sell chest key as a string; an
        // amount of 2 shows both chests landed in one stack.
        ItemStack given = Arrays.stream(steve.getInventory().getContents())
                .filter(item -> item != null && item.getItemMeta() != null
                        && item.getItemMeta().getPersistentDataContainer().has(VortexSellChestsApi.getSellChestNamespacedKey(), PersistentDataType.STRING))
                .findFirst().orElseThrow();
        assertEquals(2, given.getAmount());
        assertEquals("tier1", given.getItemMeta().getPersistentDataContainer().get(VortexSellChestsApi.getSellChestNamespacedKey(), PersistentDataType.STRING));
    }
}
