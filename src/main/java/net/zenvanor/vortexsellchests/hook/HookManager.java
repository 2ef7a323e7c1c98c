/*
 * Holds one static stacker hook that callers set and later read back; it is null until set, and
 * each set replaces it.
 */
package net.zenvanor.vortexsellchests.hook;

import net.zenvanor.vortexsellchests.api.hook.StackerHook;

/**
 * Simple holder for enabled hooks
 */
public class HookManager {

    private static StackerHook stackerHook;

    public static void setStackerHook(StackerHook hook) {
        stackerHook = hook;
    }

    public static StackerHook getEnabledStackerHook() {
        return stackerHook;
    }

}
