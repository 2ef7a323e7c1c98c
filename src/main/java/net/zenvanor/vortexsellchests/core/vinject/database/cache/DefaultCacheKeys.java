/*
 * Shared string constants used as cache keys for player identity.
 */
package net.zenvanor.vortexsellchests.core.vinject.database.cache;

public class DefaultCacheKeys {

    public static final String PLAYER_UUID = "player_uuid";
    public static final String PLAYER_NAME = "player_name";

}
