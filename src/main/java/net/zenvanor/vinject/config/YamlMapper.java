/*
 * Converts between maps loaded by SnakeYAML and plain objects through reflection. Reading walks
 * the mapped fields of a target and converts each raw value to the field's generic type with
 * convert. That method recurses into collections and maps, builds nested YamlItem objects through
 * item, and leaves leaf values to scalar. Writing goes the other way: each field is emitted under
 * its key with its Comment lines, YamlItem values become indented sections, and everything else is
 * flattened by plain and dumped. Both directions share fields and key, so they use the same field
 * order and names.
 */
package net.zenvanor.vinject.config;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvanor.vinject.annotation.yaml.Comment;
import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.annotation.yaml.YamlCollection;
import net.zenvanor.vinject.annotation.yaml.YamlId;
import net.zenvanor.vinject.annotation.yaml.YamlItem;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Maps YAML sections onto the fields of objects, and writes an object's values as commented YAML.
 */
public final class YamlMapper {

    /**
     * Block style dumps nested maps and lists as indented lines rather than inline brackets, and
     * turning off line splitting keeps long strings on one line.
     */
    private static final Yaml YAML;

    static {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setSplitLines(false);
        YAML = new Yaml(options);
    }

    private YamlMapper() {
    }

    /**
     * @return the top-level section of the file (empty when the file is empty)
     */
    public static Map<?, ?> load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            // An empty file loads as null, and a top-level list or scalar is not a map; both give
            // an empty immutable map.
            return YAML.load(reader) instanceof Map<?, ?> map ? map : Map.of();
        }
    }

    /**
     * Writes the object's fields as YAML, with their comments; nested items become nested sections.
     */
    public static String write(Object object) {
        StringBuilder out = new StringBuilder();
        try {
            write(out, object, "");
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    /**
     * Makes an item (no-arg constructor), sets its {@link YamlId} field to the id and reads the section into it.
     */
    public static <T> T item(Class<T> type, String id, Map<?, ?> section) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T item = constructor.newInstance();
            for (Field field : fields(type)) {
                // With a null id the YamlId field keeps its constructor value. The id is set first
                // because read skips YamlId fields, so a same-named key in the section cannot
                // overwrite it.
                if (id != null && field.isAnnotationPresent(YamlId.class)) {
                    field.set(item, id);
                }
            }
            read(section, item);
            return item;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not make " + type.getName(), e);
        }
    }

    /**
     * Sets every field whose key the section holds; the other fields keep their values.
     */
    public static void read(Map<?, ?> section, Object target) {
        Map<String, Object> values = new LinkedHashMap<>();
        // Keys become strings so that a key such as 5, which loads as an Integer, still matches
        // @Key("5").
        section.forEach((key, value) -> values.put(String.valueOf(key), value));
        for (Field field : fields(target.getClass())) {
            // A missing key and a value that fails to convert both give null, so the field keeps
            // its current value and defaults from initializers survive. Primitive fields receive
            // boxed values, which set unboxes.
            Object value = field.isAnnotationPresent(YamlId.class) ? null : convert(values.get(key(field)), field.getGenericType());
            if (value != null) {
                try {
                    field.set(target, value);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("Could not set " + field, e);
                }
            }
        }
    }

    private static void write(StringBuilder out, Object object, String indent) throws IllegalAccessException {
        for (Field field : fields(object.getClass())) {
            Object value = field.get(object);
            if (value == null || field.isAnnotationPresent(YamlId.class)) {
                continue;
            }
            Comment comment = field.getAnnotation(Comment.class);
            if (comment != null) {
                // A blank line goes before each commented top-level field, but not at the very
                // start or inside nested sections; an empty comment line becomes a bare "#".
                if (!out.isEmpty() && indent.isEmpty()) {
                    out.append('\n');
                }
                for (String line : comment.value()) {
                    out.append(indent).append('#').append(line.isEmpty() ? "" : " " + line).append('\n');
                }
            }
            if (isItem(value.getClass())) {
                // Dumping the key alone quotes it where YAML needs that, and trim drops the
                // newline the dump adds.
                out.append(indent).append(YAML.dump(key(field)).trim()).append(":\n");
                write(out, value, indent + "  ");
                continue;
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            // A one-entry map is dumped so SnakeYAML formats the value; every resulting line,
            // including those of a nested list or map, gets the current indent.
            entry.put(key(field), plain(value));
            for (String line : YAML.dump(entry).split("\n")) {
                out.append(indent).append(line).append('\n');
            }
        }
    }

    private static Object convert(Object raw, Type type) {
        Class<?> c = raw(type);
        if (raw == null) {
            return null;
        }
        if (Collection.class.isAssignableFrom(c)) {
            // A single scalar under a collection field is wrapped as a one-element list, so "5"
            // into a List<Integer> gives [5]. Elements that convert to null are dropped.
            Collection<Object> out = Set.class.isAssignableFrom(c) ? new LinkedHashSet<>() : new ArrayList<>();
            for (Object element : raw instanceof Collection<?> list ? list : List.of(raw)) {
                Object value = convert(element, argument(type, 0));
                if (value != null) {
                    out.add(value);
                }
            }
            return out;
        }
        if (Map.class.isAssignableFrom(c) && raw instanceof Map<?, ?> map) {
            Map<String, Object> out = new LinkedHashMap<>();
            Class<?> valueType = raw(argument(type, 1));
            map.forEach((key, value) -> {
                // A section under a map whose value type is a YamlItem becomes an item whose
                // YamlId field gets the entry's key, so {sword: {...}} into Map<String, Weapon>
                // gives a Weapon with id "sword".
                Object converted = value instanceof Map<?, ?> section && isItem(valueType)
                        ? item(valueType, String.valueOf(key), section) : convert(value, argument(type, 1));
                if (converted != null) {
                    out.put(String.valueOf(key), converted);
                }
            });
            return out;
        }
        // A value already of the field's type is kept as is; for an Object field that is any
        // value.
        if (c.isInstance(raw)) {
            return raw;
        }
        if (raw instanceof Map<?, ?> map) {
            // A section converts only into a ConfigurationSection or a YamlItem and gives null for
            // other types, as a list does for a non-collection field.
            return c == ConfigurationSection.class ? new ConfigurationSection(map) : isItem(c) ? item(c, null, map) : null;
        }
        return raw instanceof Collection ? null : scalar(raw, c);
    }

    /**
     * Converts a scalar to the type: String, boolean, int, long, double, float, BigInteger, BigDecimal (and boxes),
     * or an enum by name ignoring case.
     *
     * @return the value, or null when it does not convert
     */
    public static Object scalar(Object value, Class<?> type) {
        // Text is trimmed for parsing, but a String target receives the untrimmed text.
        String text = value.toString().trim();
        if (type == String.class) return value.toString();
        if (type == boolean.class || type == Boolean.class) {
            // Numbers give true when non-zero, and text gives true only for "true" in any case.
            return value instanceof Number number ? number.doubleValue() != 0 : Boolean.valueOf(text);
        }
        if (type.isEnum()) {
            return Arrays.stream(type.getEnumConstants()).filter(e -> ((Enum<?>) e).name().equalsIgnoreCase(text)).findFirst().orElse(null);
        }
        if (!type.isPrimitive() && !Number.class.isAssignableFrom(type)) {
            return type.isInstance(value) ? value : null;
        }
        BigDecimal number;
        try {
            // BigDecimal keeps the text exact until the narrowing below. That narrowing truncates
            // decimals ("3.7" to int gives 3) and keeps only the low bits on overflow
            // ("3000000000" to int gives -1294967296). Types such as short or char match no branch
            // and give null.
            number = new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
        if (type == int.class || type == Integer.class) return number.intValue();
        if (type == long.class || type == Long.class) return number.longValue();
        if (type == double.class || type == Double.class) return number.doubleValue();
        if (type == float.class || type == Float.class) return number.floatValue();
        if (type == BigInteger.class) return number.toBigInteger();
        return type == BigDecimal.class ? number : null;
    }

    private static Object plain(Object value) throws IllegalAccessException {
        if (value instanceof ConfigurationSection section) {
            value = section.values;
        }
        if (value instanceof Enum<?> constant) {
            return constant.name();
        }
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                out.put(String.valueOf(entry.getKey()), plain(entry.getValue()));
            }
            return out;
        }
        if (value instanceof Collection<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object entry : list) {
                out.add(plain(entry));
            }
            return out;
        }
        // YamlItems nested in maps or lists are flattened to maps without their Comment lines,
        // skipping null and YamlId fields as write does.
        if (value != null && isItem(value.getClass())) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Field field : fields(value.getClass())) {
                Object entry = field.get(value);
                if (entry != null && !field.isAnnotationPresent(YamlId.class)) {
                    out.put(key(field), plain(entry));
                }
            }
            return out;
        }
        // Anything not a number, boolean, map, list, enum or item is written as its toString text.
        return value == null || value instanceof Number || value instanceof Boolean ? value : value.toString();
    }

    private static boolean isItem(Class<?> type) {
        return type.isAnnotationPresent(YamlItem.class);
    }

    private static String key(Field field) {
        Key key = field.getAnnotation(Key.class);
        return key != null ? key.value() : field.getName();
    }

    /**
     * @return the mapped fields of the type and its superclasses (not static, transient, synthetic or the collection)
     */
    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walking up the superclasses and inserting each class's fields at the front puts
        // superclass fields first, so a base class's keys come before a subclass's.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> declared = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                boolean skipped = field.isSynthetic() || field.isAnnotationPresent(YamlCollection.class);
                if (!skipped && (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    field.setAccessible(true);
                    declared.add(field);
                }
            }
            fields.addAll(0, declared);
        }
        return fields;
    }

    private static Type argument(Type type, int index) {
        // A raw, non-parameterized type gives Object, under which elements and values stay
        // unconverted.
        return type instanceof ParameterizedType p ? p.getActualTypeArguments()[index] : Object.class;
    }

    private static Class<?> raw(Type type) {
        if (type instanceof ParameterizedType p) {
            return raw(p.getRawType());
        }
        if (type instanceof WildcardType w) {
            // A wildcard such as ? extends Number resolves to its first upper bound; type
            // variables fall back to Object.
            return raw(w.getUpperBounds()[0]);
        }
        return type instanceof Class<?> c ? c : Object.class;
    }
}
