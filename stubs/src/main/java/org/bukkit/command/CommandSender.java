// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
    boolean hasPermission(String permission);
    boolean isOp();

    default void sendMessage(String... messages) {
        for (String m : messages) sendMessage(m);
    }
}
