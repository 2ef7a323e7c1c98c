package net.zenvanor.vortexsellchests;

import java.nio.file.Path;

import net.zenvanor.vortexsellchests.api.VortexSellChestsApi;
import net.zenvanor.vortexsellchests.api.chest.SellChest;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockPlaceEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Server;
import standin.ServerPlayer;

/**
 * Starts the stand-in server with the plugin and the player Steve online, and stops it after each test.
 */
public abstract class ServerTest {

    @TempDir
    protected Path folder;
    protected Server server;
    protected ServerPlayer steve;

    /**
     * Each test gets a fresh server on its own temporary folder, with Steve already online.
     */
    @BeforeEach
    void startServer() {
        server = Server.start(folder.toFile());
        steve = server.addPlayer("Steve");
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** Stops the server and starts it again on the same folder. */
    protected void restart() {
        // The folder is kept, so files and database rows written before carry into the new server;
        // steve then refers to a new player.
        server.stop();
        startServer();
    }

    /** Places a chest item of the given type at x, 64, z as the player would, through BlockPlaceEvent. */
    protected SellChest place(ServerPlayer player, String type, int x, int z) {
        Block block = server.getWorld().getBlockAt(x, 64, z);
        // The block must already be the chest material before the event fires, as it would be
        // after a real placement.
        block.setType(VortexSellChestsApi.getSellChestManager().getSellChestData(type).getChestMaterial());
        Bukkit.getPluginManager().callEvent(new BlockPlaceEvent(block, VortexSellChestsApi.getSellChestManager().getSellChestData(type).getItem(), player));
        return VortexSellChestsApi.getSellChestManager().getSellChest(block.getLocation());
    }
}
