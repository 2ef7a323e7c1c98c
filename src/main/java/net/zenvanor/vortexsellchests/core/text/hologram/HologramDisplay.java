package net.zenvanor.vortexsellchests.core.text.hologram;

/**
 * Generic interface for objects that can have a hologram display.
 */
public interface HologramDisplay {
    /**
     * Gets the hologram associated with this object.
     * 
     * @return The hologram
     */
    Hologram getHologram();
}
