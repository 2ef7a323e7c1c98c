/*
 * The four ways a sell chest can treat a filtered item.
 */
package net.zenvanor.vortexsellchests.api.chest;

public enum FilterAction {
    SELL,
    STASH,
    DESTROY,
    IGNORE
}
