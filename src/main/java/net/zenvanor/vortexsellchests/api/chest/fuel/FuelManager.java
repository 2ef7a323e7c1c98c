package net.zenvanor.vortexsellchests.api.chest.fuel;

import java.util.List;

import net.zenvanor.vortexsellchests.api.chest.SellChest;

/**
 * Fuel registry. Use canApplyToChest before adding a fuel to a chest, since fuels can be
 * restricted per chest entry or by instant collection.
 */
public interface FuelManager {

    /**
     * Gets all registered fuels.
     * @return A list of all fuels.
     */
    List<Fuel> getFuels();

    /**
     * Gets a specific fuel by its ID.
     * @param id The ID of the fuel.
     * @return The fuel, or null if not found.
     */
    Fuel getFuel(String id);

    /**
     * Checks if a fuel can be applied to a specific sell chest.
     * This handles restrictions like allowed/unallowed entries or instant collection compatibility.
     * @param fuel The fuel to check.
     * @param sellChest The sell chest.
     * @return true if the fuel can be applied, false otherwise.
     */
    boolean canApplyToChest(Fuel fuel, SellChest sellChest);
}
