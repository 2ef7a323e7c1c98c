package net.zenvanor.vortexsellchests.core.command;

import java.util.Set;

/**
 * Converts a command argument to a type; marked with {@code @Resolver} to be used by the command framework.
 *
 * @param <T> the type made
 */
public interface ParameterResolver<T> {

    /**
     * @return the value of the argument, may be null
     */
    T resolve(String input);

    /**
     * @return whether the resolver makes values of the type
     */
    boolean supports(Class<?> type);

    /**
     * @return the types the resolver makes
     */
    Set<Class<?>> getSupportedTypes();
}
