/*
 * Answers typed lookups on a map loaded from YAML, returning a default or an empty result instead
 * of failing. Every getter goes through get, which follows dotted paths through nested maps. The
 * numeric getters share toNumber, so numeric text counts as a number too.
 */
package net.zenvanor.vinject.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A read-only view of a YAML section (a map as SnakeYAML loads it). Keys may be dotted paths.
 */
public class ConfigurationSection {

    /**
     * Package-visible so the YAML mapper can write the wrapped map back out.
     */
    final Map<?, ?> values;

    public ConfigurationSection(Map<?, ?> values) {
        this.values = values;
    }

    /**
     * @return the value at the (dotted) path, or null
     */
    private Object get(String path) {
        // A literal key wins: with {"a.b": 1, "a": {"b": 2}} the path "a.b" gives 1. Otherwise
        // "a.b.c" splits at the first dot and looks up "b.c" in the map under "a", recursing once
        // per dot; a non-map under "a" gives null.
        Object value = values.get(path);
        int dot = path.indexOf('.');
        if (value == null && dot > 0 && values.get(path.substring(0, dot)) instanceof Map<?, ?> map) {
            return new ConfigurationSection(map).get(path.substring(dot + 1));
        }
        return value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        // A nested section never reads as a string; lists and numbers give their toString text.
        return value == null || value instanceof Map ? def : value.toString();
    }

    public int getInt(String path, int def) {
        Number number = number(path);
        return number == null ? def : number.intValue();
    }

    public long getLong(String path, long def) {
        Number number = number(path);
        return number == null ? def : number.longValue();
    }

    public double getDouble(String path, double def) {
        Number number = number(path);
        return number == null ? def : number.doubleValue();
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        // Only "true", in any case, parses as true, so "yes" gives false rather than the default.
        return value instanceof Boolean b ? b : value == null ? def : Boolean.parseBoolean(value.toString().trim());
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            values.forEach(value -> list.add(String.valueOf(value)));
        }
        return list;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                // Non-numeric elements are dropped and decimals truncate, so "2.9" gives 2.
                Number number = toNumber(value);
                if (number != null) {
                    list.add(number.intValue());
                }
            }
        }
        return list;
    }

    /**
     * @return the section at the path, or null when there is none
     */
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection(map) : null;
    }

    private Number number(String path) {
        return toNumber(get(path));
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number number) {
            return number;
        }
        try {
            // Text parses as a double, so "12" gives 12.0, which getInt turns into 12.
            return value == null ? null : Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
