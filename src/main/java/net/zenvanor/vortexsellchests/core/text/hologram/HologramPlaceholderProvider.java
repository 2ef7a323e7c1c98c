package net.zenvanor.vortexsellchests.core.text.hologram;

import net.zenvanor.vortexsellchests.core.text.MiniMessagePlaceholder;

/**
 * Interface for objects that can provide their own placeholders for hologram text.
 * Objects implementing this interface can provide custom placeholder transformations.
 */
public interface HologramPlaceholderProvider {
    /**
     * Gets the placeholder transformation for this object.
     * 
     * @return A MiniMessagePlaceholder with this object's specific values
     */
    MiniMessagePlaceholder getPlaceholder();
}
