// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = () -> Byte.class;
    PersistentDataType<Integer, Integer> INTEGER = () -> Integer.class;
    PersistentDataType<Long, Long> LONG = () -> Long.class;
    PersistentDataType<Double, Double> DOUBLE = () -> Double.class;
    PersistentDataType<String, String> STRING = () -> String.class;

    /**
     * Bukkit also declares the primitive type and conversion methods; here only the complex type
     * exists.
     */
    Class<C> getComplexType();
}
