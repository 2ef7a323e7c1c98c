/*
 * Turns a command argument string into a SellChestEntry by passing it to the sell chest manager
 * reached through the static API, and tells the command system which parameter types this resolver
 * handles.
 */
package net.zenvanor.vortexsellchests.command.resolver;

import java.util.Set;

import net.zenvanor.vortexsellchests.api.VortexSellChestsApi;
import net.zenvanor.vortexsellchests.api.chest.SellChestEntry;
import net.zenvanor.vortexsellchests.core.command.ParameterResolver;
import net.zenvanor.vortexsellchests.core.command.annotation.Resolver;

@Resolver
public class SellChestDataResolver implements ParameterResolver<SellChestEntry> {

        @Override
        public SellChestEntry resolve(String input) {
            return VortexSellChestsApi.getSellChestManager().getSellChestData(input);
        }

        @Override
        public boolean supports(Class<?> type) {
            // Accepts SellChestEntry and any subtype of it, whereas getSupportedTypes names only
            // the exact SellChestEntry class.
            return SellChestEntry.class.isAssignableFrom(type);
        }

    @Override
    public Set<Class<?>> getSupportedTypes() {
        return Set.of(SellChestEntry.class);
    }

}
