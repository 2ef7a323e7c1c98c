package net.zenvanor.vortexsellchests.database.entity;

import java.math.BigDecimal;
import java.math.BigInteger;

import lombok.Data;

import net.zenvanor.vinject.annotation.database.Column;
import net.zenvanor.vinject.annotation.database.Entity;
import net.zenvanor.vinject.annotation.database.Id;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * A placed sell chest: owner, type, block position, per-chest settings, statistics and fuel.
 */
@Data
@Entity(table = "sell_chests")
public class SellChestData {

    @Id
    private Long id;

    /** The owner's UUID. */
    @Column
    private String owner;

    /** The sell chest type id. */
    @Column
    private String type;

    @Column
    private String world;

    @Column
    private int x;

    @Column
    private int y;

    @Column
    private int z;

    @Column
    private Boolean autoSell = true;

    @Column
    private Boolean autoDestroyNonSellable = false;

    /** New chests start in blacklist mode: items without a filter rule are still sold. */
    @Column
    private Boolean whitelist = false;

    /** Null until the owner toggles it: the configured default state applies. */
    @Column
    private Boolean instantCollection;

    @Column
    private BigInteger soldTotal = BigInteger.ZERO;

    @Column
    private BigInteger collectedTotal = BigInteger.ZERO;

    @Column
    private BigInteger destroyedTotal = BigInteger.ZERO;

    @Column
    private BigDecimal totalMoneyEarned = BigDecimal.ZERO;

    /** When the fuel runs out, in epoch milliseconds. */
    @Column
    private long fuelEndsAt;

    public Boolean getAutoSell() {
        return autoSell == null || autoSell;
    }

    public Boolean getAutoDestroyNonSellable() {
        return Boolean.TRUE.equals(autoDestroyNonSellable);
    }

    public Boolean getWhitelist() {
        return Boolean.TRUE.equals(whitelist);
    }

    /**
     * @return The seconds of fuel left (rounded up), never negative
     */
    public long getFuelRemaining() {
        long millis = fuelEndsAt - System.currentTimeMillis();
        return millis > 0 ? (millis + 999) / 1000 : 0;
    }

    /**
     * Adds fuel, counted from now or from the current end, whichever is later.
     *
     * @param seconds The fuel time to add
     */
    public void addFuel(long seconds) {
        fuelEndsAt = Math.max(fuelEndsAt, System.currentTimeMillis()) + seconds * 1000L;
    }

    public Location getLocation() {
        return new Location(Bukkit.getWorld(world), x, y, z);
    }

    public boolean isLocationValid() {
        return world != null && Bukkit.getWorld(world) != null;
    }
}
