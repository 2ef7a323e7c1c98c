/*
 * Puts each joining player on the global booster boss bars through the manager, so bars already
 * running show for them as well. The manager comes from injection or the setter and must be set
 * before any join arrives.
 */
package net.zenvanor.vortexsellchests.booster.listener;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vortexsellchests.booster.bossbar.BoosterBossBarManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

@Component
public class BoosterListener implements Listener {

    @Inject
    private BoosterBossBarManager bossBarManager;

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Add this player to all global booster bars
        bossBarManager.addPlayerToGlobalBars(event.getPlayer());
    }

    /**
     * Replaces the injected manager; onPlayerJoin reads this field on each join.
     */
    public void setBossBarManager(BoosterBossBarManager bossBarManager) {
        this.bossBarManager = bossBarManager;
    }
}
