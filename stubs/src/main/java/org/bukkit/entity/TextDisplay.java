// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.entity;

public interface TextDisplay extends Entity {
    String getText();
    void setText(String text);
}
