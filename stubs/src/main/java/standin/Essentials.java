// Stand-in for the EssentialsX plugin: only its worth list.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import com.earth2me.essentials.IEssentials;
import com.earth2me.essentials.Worth;

import org.bukkit.plugin.java.JavaPlugin;

public class Essentials extends JavaPlugin implements IEssentials {
    private Worth worth;

    @Override
    public void onEnable() {
        File file = new File(getDataFolder(), "worth.yml");
        try {
            if (!file.exists()) {
                getDataFolder().mkdirs();
                // Only two worths are seeded, and only when the file is absent; an existing file
                // is kept as is.
                Files.writeString(file.toPath(), "worth:\n  cobblestone: 1.5\n  diamond: 100\n");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        worth = new Worth(getDataFolder());
    }

    @Override
    public Worth getWorth() { return worth; }
}
