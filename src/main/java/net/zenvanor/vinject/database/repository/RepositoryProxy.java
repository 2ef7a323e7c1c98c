/*
 * Implements a repository interface at runtime as a JDK dynamic proxy that turns its calls into
 * SQL on the shared connection from Database. create finds the entity class through the
 * interface's generic CrudRepository parent. It reflects that class's @Id and @Column fields into
 * a table layout, runs CREATE TABLE IF NOT EXISTS and wraps this handler in a proxy. invoke
 * answers Object methods itself, runs default methods as written and passes the rest to call,
 * which picks save, delete, findAll or a derived finder by method name and argument count. Values
 * pass through toDb on the way in and YamlMapper.scalar on the way out. Database.open must have
 * run before create or any repository call.
 */
package net.zenvanor.vinject.database.repository;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zenvanor.vinject.annotation.database.Column;
import net.zenvanor.vinject.annotation.database.Entity;
import net.zenvanor.vinject.annotation.database.Id;
import net.zenvanor.vinject.config.YamlMapper;
import net.zenvanor.vinject.database.Database;

/**
 * The SQLite proxy behind a repository interface: save, delete, findAll, derived finders
 * {@code find[All]By<Prop>[And<Prop>...]} (equality queries) and default methods as written.
 */
public final class RepositoryProxy implements InvocationHandler {

    /**
     * The entity's no-arg constructor, made accessible so query can build one fresh instance per
     * result row.
     */
    private final Constructor<?> constructor;
    private final String table;
    private final Field id;
    /** Column name to field, the id column first. */
    private final Map<String, Field> columns = new LinkedHashMap<>();

    private RepositoryProxy(Class<?> entity) throws NoSuchMethodException {
        constructor = entity.getDeclaredConstructor();
        constructor.setAccessible(true);
        table = quote(entity.getAnnotation(Entity.class).table());
        Field idField = null;
        for (Field field : entity.getDeclaredFields()) {
            field.setAccessible(true);
            // A field carrying both @Id and @Column is treated only as the id. With several @Id
            // fields, the last one in reflection order wins.
            if (field.isAnnotationPresent(Id.class)) {
                idField = field;
            } else if (field.isAnnotationPresent(Column.class)) {
                // For example, sellChestId becomes the key sell_chest_id. Insertion order here
                // sets the column order that CREATE, INSERT and UPDATE all use.
                columns.put(snake(field.getName()), field);
            }
        }
        if (idField == null) {
            throw new IllegalArgumentException(entity.getName() + " has no @Id field");
        }
        id = idField;
    }

    /**
     * Makes the proxy of a repository interface, creating its entity's table when absent.
     */
    public static <T> T create(Class<T> repository) {
        // When no CrudRepository parent is found, entityType returns null and the constructor
        // fails on it. The catch below reports that, like any other failure, as
        // IllegalStateException.
        try {
            RepositoryProxy handler = new RepositoryProxy(entityType(repository));
            // For example, an id field plus a String column ownerName gives CREATE TABLE IF NOT
            // EXISTS "t" ("id" INTEGER PRIMARY KEY AUTOINCREMENT, "owner_name" TEXT). An existing
            // table is left as it is.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + handler.table + " (" + handler.idColumn()
                    + " INTEGER PRIMARY KEY AUTOINCREMENT");
            handler.columns.forEach((name, field) -> sql.append(", ").append(quote(name)).append(' ').append(sqlType(field.getType())));
            update(sql.append(')').toString(), List.of());
            return repository.cast(Proxy.newProxyInstance(repository.getClassLoader(), new Class<?>[]{repository}, handler));
        } catch (ReflectiveOperationException | SQLException | RuntimeException e) {
            throw new IllegalStateException("Could not make repository " + repository.getName(), e);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Object methods need no SQL. equals and hashCode use identity, and every other Object
        // method, which in practice is toString, gives Repository["table"].
        if (method.getDeclaringClass() == Object.class) {
            return switch (method.getName()) {
                case "equals" -> proxy == args[0];
                case "hashCode" -> System.identityHashCode(proxy);
                default -> "Repository[" + table + "]";
            };
        }
        // Default interface methods run their own body on the proxy, so they may call the other
        // repository methods.
        if (method.isDefault()) {
            return InvocationHandler.invokeDefault(proxy, method, args);
        }
        try {
            // A no-argument call arrives with null args, which becomes an empty array so the
            // length checks in call work.
            return call(method, args == null ? new Object[0] : args);
        } catch (SQLException | ReflectiveOperationException e) {
            throw new IllegalStateException("Database error in " + method, e);
        }
    }

    /**
     * Dispatch looks only at the name and the argument count, never at parameter types. A save or
     * delete with a different arity falls through to finder parsing and is rejected there.
     */
    private Object call(Method method, Object[] args) throws SQLException, ReflectiveOperationException {
        String name = method.getName();
        if (name.equals("save") && args.length == 1) {
            return save(args[0]);
        }
        if (name.equals("delete") && args.length == 1) {
            update("DELETE FROM " + table + " WHERE " + idColumn() + " = ?", Collections.singletonList(id.get(args[0])));
            return null;
        }
        if (name.equals("findAll") && args.length == 0) {
            // The empty where clause still gets the ORDER BY on id, so findAll returns rows in id
            // order.
            return query("", List.of());
        }
        // indexOf finds the first By, so findAllByOwnerAndWorld yields the properties Owner and
        // World. The split needs a capital after And, so a name like Anderson stays whole.
        int by = name.indexOf("By");
        String[] properties = name.substring(by + 2).split("And(?=[A-Z])");
        // Rejected unless the name starts with find, contains By and names exactly one property
        // per argument.
        if (!name.startsWith("find") || by < 0 || properties.length != args.length) {
            throw new UnsupportedOperationException(method.toString());
        }
        StringBuilder where = new StringBuilder();
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String column = snake(properties[i]);
            // Each property, in snake_case, must match a @Column key or the id column.
            if (!columns.containsKey(column) && !column.equals(snake(id.getName()))) {
                throw new UnsupportedOperationException(method + ": no column " + column);
            }
            where.append(i == 0 ? " WHERE " : " AND ").append(quote(column)).append(args[i] == null ? " IS NULL" : " = ?");
            // A null argument becomes IS NULL with no bound value. Placeholders and values both
            // skip it, so they stay aligned even when values is shorter than args.
            if (args[i] != null) {
                values.add(toDb(args[i]));
            }
        }
        List<Object> rows = query(where.toString(), values);
        // List, Collection, Iterable or Object as the return type receives all rows. Any other
        // return type receives the lowest-id row, or null when nothing matches.
        if (method.getReturnType().isAssignableFrom(List.class)) {
            return rows;
        }
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Inserts the entity (setting its id) when its id is null, else updates its row.
     */
    private Object save(Object entity) throws SQLException, IllegalAccessException {
        // Column values are collected in map order. For an update the id is appended last to fill
        // the WHERE placeholder.
        Object key = id.get(entity);
        List<Object> values = new ArrayList<>();
        for (Field field : columns.values()) {
            values.add(toDb(field.get(entity)));
        }
        List<String> names = columns.keySet().stream().map(RepositoryProxy::quote).toList();
        // A non-null id always means UPDATE. An id that matches no row changes nothing and no
        // insert follows.
        if (key != null) {
            values.add(key);
            // With the columns owner and amount this builds UPDATE t SET "owner" = ?, "amount" = ?
            // WHERE "id" = ?.
            update("UPDATE " + table + " SET " + String.join(" = ?, ", names) + " = ? WHERE " + idColumn() + " = ?", values);
            return entity;
        }
        // The id column is left out, so SQLite assigns it through AUTOINCREMENT.
        String sql = "INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES ("
                + String.join(", ", names.stream().map(name -> "?").toList()) + ")";
        try (PreparedStatement statement = prepare(sql, values, Statement.RETURN_GENERATED_KEYS)) {
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                // The generated key goes through set, which converts it with YamlMapper.scalar to
                // the id field's type.
                if (keys.next()) {
                    set(id, entity, keys.getObject(1));
                }
            }
        }
        return entity;
    }

    private List<Object> query(String where, List<Object> values) throws SQLException, ReflectiveOperationException {
        List<Object> result = new ArrayList<>();
        // where is spliced in as is. It is either empty or built by call from quoted column names
        // and ? placeholders.
        String sql = "SELECT * FROM " + table + where + " ORDER BY " + idColumn();
        try (PreparedStatement statement = prepare(sql, values, Statement.NO_GENERATED_KEYS);
             ResultSet rows = statement.executeQuery()) {
            while (rows.next()) {
                // Values are read by their unquoted snake_case labels, matching the names used
                // when the table was created.
                Object entity = constructor.newInstance();
                set(id, entity, rows.getObject(snake(id.getName())));
                for (Map.Entry<String, Field> column : columns.entrySet()) {
                    set(column.getValue(), entity, rows.getObject(column.getKey()));
                }
                result.add(entity);
            }
        }
        return result;
    }

    private String idColumn() {
        return quote(snake(id.getName()));
    }

    private static void update(String sql, List<Object> values) throws SQLException {
        try (PreparedStatement statement = prepare(sql, values, Statement.NO_GENERATED_KEYS)) {
            statement.executeUpdate();
        }
    }

    /**
     * JDBC parameters are 1-based, hence i + 1. The statement is returned open, and every caller
     * closes it with try-with-resources.
     */
    private static PreparedStatement prepare(String sql, List<Object> values, int keys) throws SQLException {
        PreparedStatement statement = Database.getConnection().prepareStatement(sql, keys);
        for (int i = 0; i < values.size(); i++) {
            statement.setObject(i + 1, values.get(i));
        }
        return statement;
    }

    /**
     * byte[] maps to BLOB and float or double to REAL. Every other primitive, including char, plus
     * Integer, Long and Boolean map to INTEGER. The rest, such as Short, Byte, enums and String,
     * map to TEXT.
     */
    private static String sqlType(Class<?> type) {
        if (type == byte[].class) return "BLOB";
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) return "REAL";
        boolean integer = type.isPrimitive() || type == Integer.class || type == Long.class || type == Boolean.class;
        return integer ? "INTEGER" : "TEXT";
    }

    /**
     * @return the value as stored: booleans as 1/0, enums by name, BigInteger/BigDecimal as text
     */
    private static Object toDb(Object value) {
        // Boolean is checked before the plain types so that it is stored as 1 or 0.
        if (value instanceof Boolean bool) {
            return bool ? 1 : 0;
        }
        boolean plain = value == null || value instanceof String || value instanceof byte[]
                || value instanceof Number && !(value instanceof BigInteger || value instanceof BigDecimal);
        // Numbers other than BigInteger and BigDecimal pass unchanged. An enum constant RED
        // becomes "RED", a BigDecimal 1.50 becomes "1.50", and any other object becomes its
        // toString.
        return plain ? value : value instanceof Enum<?> constant ? constant.name() : value.toString();
    }

    private static void set(Field field, Object entity, Object value) throws IllegalAccessException {
        // byte[] values are kept as they are; every other non-null value is converted to the
        // field's type by YamlMapper.scalar.
        Object converted = value == null || field.getType() == byte[].class ? value : YamlMapper.scalar(value, field.getType());
        // A SQL NULL read into a primitive field leaves the value the constructor gave it instead
        // of failing.
        if (converted != null || !field.getType().isPrimitive()) {
            field.set(entity, converted);
        }
    }

    /**
     * @return the entity type: the first type argument of the CrudRepository the interface extends
     */
    private static Class<?> entityType(Class<?> type) {
        // The search is depth-first over parent interfaces. A direct parent that is a
        // CrudRepository subtype with a concrete class as its first type argument wins; otherwise
        // that parent's own parents are searched.
        for (Type parent : type.getGenericInterfaces()) {
            if (parent instanceof ParameterizedType p && p.getActualTypeArguments()[0] instanceof Class<?> entity
                    && CrudRepository.class.isAssignableFrom((Class<?>) p.getRawType())) {
                return entity;
            }
            Class<?> entity = entityType((Class<?>) (parent instanceof ParameterizedType p ? p.getRawType() : parent));
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /**
     * @return the name in snake_case: {@code sellChestId} and {@code SellChestId} give {@code sell_chest_id}
     */
    private static String snake(String name) {
        // Inserts _ before each capital that is not the first character, then lowercases. Runs of
        // capitals split apart, so URLId gives u_r_l_id.
        return name.replaceAll("(?<=.)([A-Z])", "_$1").toLowerCase();
    }

    /**
     * Double quotes make the name an SQLite identifier, so reserved words such as order can serve
     * as table or column names.
     */
    private static String quote(String name) {
        return '"' + name + '"';
    }
}
