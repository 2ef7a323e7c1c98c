// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public BukkitTask runTask(Plugin plugin) { return task = Bukkit.getScheduler().runTask(plugin, unscheduled()); }
    public BukkitTask runTaskLater(Plugin plugin, long delay) { return task = Bukkit.getScheduler().runTaskLater(plugin, unscheduled(), delay); }
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) { return task = Bukkit.getScheduler().runTaskTimer(plugin, unscheduled(), delay, period); }
    /**
     * An unscheduled runnable gives false here, where Bukkit throws IllegalStateException.
     */
    public boolean isCancelled() { return task != null && task.isCancelled(); }
    public void cancel() { Bukkit.getScheduler().cancelTask(getTaskId()); }

    public int getTaskId() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        return task.getTaskId();
    }

    private Runnable unscheduled() {
        if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        return this;
    }
}
