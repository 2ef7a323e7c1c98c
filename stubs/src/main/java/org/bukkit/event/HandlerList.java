// Stand-in for the Minecraft server (Bukkit API): the plugin manager keeps the handlers.
package org.bukkit.event;

public class HandlerList {
}
