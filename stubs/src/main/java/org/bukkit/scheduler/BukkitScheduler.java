// Stand-in for the Minecraft server (Bukkit API): tasks run when the server ticks, on the ticking thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private int lastId;
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1); }
    /**
     * A period below 1 becomes 1, so a negative period repeats every tick; the server's scheduler
     * treats a negative period as no repeat.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period)); }
    public void cancelTask(int id) { List.copyOf(tasks).stream().filter(t -> t.id == id).forEach(Task::cancel); }
    public void cancelTasks(Plugin plugin) { List.copyOf(tasks).stream().filter(t -> t.plugin == plugin).forEach(Task::cancel); }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        // Throws IllegalStateException here, where Bukkit throws IllegalPluginAccessException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task t = new Task(++lastId, plugin, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    /** One server tick: runs the tasks that are due. */
    public void tick() {
        currentTick++;
        for (Task t : List.copyOf(tasks)) {
            if (t.cancelled || t.next > currentTick) continue;
            if (t.period > 0) t.next = currentTick + t.period;
            else tasks.remove(t);
            try {
                t.runnable.run();
            } catch (Throwable e) {
                t.plugin.getLogger().log(Level.WARNING, "Task #" + t.id + " for " + t.plugin.getName() + " generated an exception", e);
            }
        }
    }

    private final class Task implements BukkitTask {
        final int id;
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long next;
        boolean cancelled;

        Task(int id, Plugin plugin, Runnable runnable, long next, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return plugin; }
        @Override public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }
    }
}
