/*
 * Enumerates plugin lifecycle stages, declared from not initialized to disable.
 */
package net.zenvanor.vortexsellchests.core.utils;

public enum PluginInitState {
    NOT_INITIALIZED,
    PRE_INIT,
    ON_LOAD,
    ON_ENABLE,
    ON_DISABLE
}
