package net.zenvanor.vortexsellchests.core.hooks.internal;

/**
 * Something that reads its configuration again on reload.
 */
public interface ReloadHook {
    /**
     * Called once per reload, so it may run many times on one instance.
     */
    void onReload();
}
