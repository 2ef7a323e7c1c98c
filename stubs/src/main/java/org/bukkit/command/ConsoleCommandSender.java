// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
