// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.persistence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private static final String TAGS = "BILDS";
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    /**
     * The type is ignored and the value is kept as given, so has and get test it against the
     * complex type; Bukkit stores the type's primitive form and converts it back on get.
     */
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, value); }
    public boolean has(NamespacedKey key) { return values.containsKey(key); }
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return type.getComplexType().isInstance(values.get(key)); }
    public void remove(NamespacedKey key) { values.remove(key); }
    public boolean isEmpty() { return values.isEmpty(); }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        if (v != null && !type.getComplexType().isInstance(v)) throw new IllegalArgumentException("The found tag for " + key + " is not a " + type.getComplexType().getSimpleName());
        return type.getComplexType().cast(v);
    }

    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C def) {
        C v = get(key, type);
        return v == null ? def : v;
    }

    public byte[] serializeToBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(values.size());
        for (Map.Entry<NamespacedKey, Object> e : values.entrySet()) {
            out.writeUTF(e.getKey().toString());
            out.writeChar(e.getValue().getClass().getSimpleName().charAt(0));
            out.writeUTF(e.getValue().toString());
        }
        return bytes.toByteArray();
    }

    public void readFromBytes(byte[] data, boolean clear) throws IOException {
        if (clear) values.clear();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        for (int n = in.readInt(); n > 0; n--) {
            NamespacedKey key = NamespacedKey.fromString(in.readUTF());
            char tag = in.readChar();
            String s = in.readUTF();
            // The tag is the first letter of the value's class name; values come back as Byte,
            // Integer, Long or Double for B, I, L and D and as their text otherwise, where
            // Bukkit's bytes keep every stored type.
            values.put(key, switch (TAGS.indexOf(tag)) {
                case 0 -> Byte.valueOf(s);
                case 1 -> Integer.valueOf(s);
                case 2 -> Long.valueOf(s);
                case 3 -> Double.valueOf(s);
                default -> s;
            });
        }
    }

    public PersistentDataContainer copy() {
        PersistentDataContainer c = new PersistentDataContainer();
        c.values.putAll(values);
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof PersistentDataContainer c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
