/*
 * Acts as the plugin's container. start scans the plugin's classes, records which managed class
 * provides each type, then asks getDependency for each; getDependency makes instances lazily
 * through create. create resolves constructor parameters recursively and stores the instance
 * before loading its YAML, setting its fields and running PostConstruct, so field references back
 * to an instance still being set up resolve. Once every instance exists, start fills static fields
 * and registers listeners, and shutdown later destroys instances in reverse creation order.
 */
package net.zenvanor.vinject.di;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.stream.Stream;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vinject.annotation.component.Repository;
import net.zenvanor.vinject.annotation.component.Root;
import net.zenvanor.vinject.annotation.lifecycle.OnDestroy;
import net.zenvanor.vinject.annotation.lifecycle.PostConstruct;
import net.zenvanor.vinject.annotation.yaml.YamlConfiguration;
import net.zenvanor.vinject.annotation.yaml.YamlDirectory;
import net.zenvanor.vinject.database.Database;
import net.zenvanor.vinject.database.repository.RepositoryProxy;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * Keeps one instance per type. Managed classes are made on first need: through the one public constructor (its
 * parameters resolved as dependencies), then the {@link Inject} fields, then the {@link PostConstruct} methods.
 */
public class DependencyRepository {

    /**
     * Holds the most recently constructed repository.
     */
    private static DependencyRepository instance;

    private final Plugin plugin;
    private final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();
    /** The managed class that provides each type. */
    private final Map<Class<?>, Class<?>> providers = new ConcurrentHashMap<>();
    /**
     * These four annotations make a class managed; addManagedAnnotation can only extend the set in
     * effect if called before start.
     */
    private final Set<Class<? extends Annotation>> managedAnnotations = new LinkedHashSet<>(
            List.of(Component.class, Repository.class, YamlConfiguration.class, YamlDirectory.class));
    private final Set<Class<? extends Annotation>> staticInjectionAnnotations = new LinkedHashSet<>();
    private final List<Class<?>> scannedClasses = new ArrayList<>();
    /** Managed instances in the order they were made. */
    private final List<Object> managed = new ArrayList<>();
    /**
     * Types whose constructor is running inside create, used to detect constructor cycles.
     */
    private final Set<Class<?>> creating = new HashSet<>();
    /**
     * Set in start before any instance is made, because create loads YAML-mapped classes through
     * it.
     */
    private ConfigurationContainer configurationContainer;

    public DependencyRepository(Plugin plugin) {
        this.plugin = plugin;
        instance = this;
    }

    public static DependencyRepository getInstance() {
        return instance;
    }

    /**
     * Registers a ready instance under its class and the given types.
     */
    public void register(Object instance, Class<?>... types) {
        // A registered instance is returned for these types even when no managed class provides
        // them, and create adds its extra types only where nothing is registered yet.
        instances.put(instance.getClass(), instance);
        for (Class<?> type : types) {
            instances.put(type, instance);
        }
    }

    /**
     * Classes carrying the annotation are made and injected at start too.
     */
    public void addManagedAnnotation(Class<? extends Annotation> annotation) {
        managedAnnotations.add(annotation);
    }

    /**
     * Classes carrying the annotation get their static {@link Inject} fields set at start.
     */
    public void addStaticInjectionAnnotation(Class<? extends Annotation> annotation) {
        staticInjectionAnnotations.add(annotation);
    }

    /**
     * Scans the plugin's code source under the {@link Root} package, makes every managed class, sets the static
     * fields and registers the managed listeners.
     */
    public void start() {
        Root root = plugin.getClass().getAnnotation(Root.class);
        File source = null;
        try {
            source = new File(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            plugin.getLogger().warning("No code source to scan: " + e);
        }
        // Without a Root annotation the plugin class's own package is scanned. When the code
        // source cannot be resolved, source stays null and nothing is found.
        scan(source, root != null ? root.packageName() : plugin.getClass().getPackageName());
        configurationContainer = new ConfigurationContainer(plugin.getDataFolder(), source, plugin.getLogger());
        List<Class<?>> types = new ArrayList<>();
        for (Class<?> type : scannedClasses) {
            // Interfaces count only as Repository proxies; abstract classes and enums are never
            // instantiated.
            boolean concrete = type.isInterface() ? type.isAnnotationPresent(Repository.class)
                    : !Modifier.isAbstract(type.getModifiers()) && !type.isEnum();
            if (concrete && managedAnnotations.stream().anyMatch(type::isAnnotationPresent)) {
                types.add(type);
                providers.put(type, type);
                for (Class<?> extra : extraTypes(type)) {
                    // Classes arrive in sorted name order, so when two components list the same
                    // extra type, the later name becomes its provider.
                    providers.put(extra, type);
                }
            }
        }
        // A type already made as another's dependency is just returned from instances.
        types.forEach(this::getDependency);
        for (Class<?> type : scannedClasses) {
            if (staticInjectionAnnotations.stream().anyMatch(type::isAnnotationPresent)) {
                // Every provided type exists by now, so lookups here return made instances, or
                // null for types nobody provides.
                inject(type, null);
            }
        }
        // Only instances made by create are registered as listeners, not ones passed to register.
        for (Object object : new ArrayList<>(managed)) {
            if (object instanceof Listener listener) {
                Bukkit.getPluginManager().registerEvents(listener, plugin);
            }
        }
    }

    public List<Class<?>> getScannedClasses() {
        return Collections.unmodifiableList(scannedClasses);
    }

    /**
     * @return the instance of the type, made on first need; null when no managed class provides the type
     */
    public <T> T getDependency(Class<T> type) {
        Object dependency = instances.get(type);
        Class<?> provider = providers.get(type);
        // A registered or already-made instance wins; a type with neither an instance nor a
        // provider gives null.
        return type.cast(dependency != null || provider == null ? dependency : create(provider));
    }

    /**
     * Runs the {@link OnDestroy} methods of the managed instances (last made first), then closes the database.
     */
    public void shutdown() {
        // Constructor dependencies enter managed before the instance that needs them, so reverse
        // order destroys that instance first. A failing OnDestroy is logged and the rest still
        // run.
        for (int i = managed.size() - 1; i >= 0; i--) {
            try {
                invoke(managed.get(i), OnDestroy.class);
            } catch (RuntimeException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not destroy " + managed.get(i).getClass().getName(), e);
            }
        }
        Database.close();
    }

    private synchronized Object create(Class<?> type) {
        // Checked again under the lock, since another caller may have made the type after
        // getDependency's lookup.
        Object created = instances.get(type);
        if (created != null) {
            return created;
        }
        // Finding the type already being created means its constructor chain leads back to it, as
        // in A(B) with B(A). Cycles through Inject fields work because the instance is stored
        // before fields are set.
        if (!creating.add(type)) {
            throw new IllegalStateException("Circular constructor dependency on " + type.getName());
        }
        try {
            if (type.isInterface()) {
                created = RepositoryProxy.create(type);
            } else {
                Constructor<?>[] constructors = type.getConstructors();
                // A class with exactly one public constructor uses it; otherwise a declared
                // no-argument constructor of any visibility is needed, and without one the
                // NoSuchMethodException is wrapped.
                Constructor<?> constructor = constructors.length == 1 ? constructors[0] : type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object[] args = new Object[constructor.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    // A parameter type that no managed class provides receives null.
                    args[i] = getDependency(constructor.getParameterTypes()[i]);
                }
                created = constructor.newInstance(args);
            }
            // Stored before configuration, injection and PostConstruct, so those steps and any
            // dependency they trigger get this instance instead of making a second one.
            instances.put(type, created);
            for (Class<?> extra : extraTypes(type)) {
                instances.putIfAbsent(extra, created);
            }
            managed.add(created);
            // YAML values load before injection and PostConstruct, so PostConstruct methods see
            // the loaded configuration.
            if (type.isAnnotationPresent(YamlConfiguration.class) || type.isAnnotationPresent(YamlDirectory.class)) {
                configurationContainer.load(created);
            }
            inject(type, created);
            invoke(created, PostConstruct.class);
            return created;
        } catch (InvocationTargetException e) {
            // For a throwing constructor, the cause is its own exception rather than the
            // reflective wrapper.
            throw new IllegalStateException("Could not make " + type.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not make " + type.getName(), e);
        } finally {
            // Removing the type in finally keeps a failed creation from later being reported as a
            // cycle.
            creating.remove(type);
        }
    }

    private static Class<?>[] extraTypes(Class<?> type) {
        Component component = type.getAnnotation(Component.class);
        // Types without Component, such as repositories and YAML classes, have no extra types.
        return component != null ? component.registerSubclasses() : new Class<?>[0];
    }

    /**
     * Sets the {@link Inject} fields of the type and its superclasses: the static ones when the target is null.
     */
    private void inject(Class<?> type, Object target) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields are set only when target is null, and instance fields only when it
                // is not.
                if (!field.isAnnotationPresent(Inject.class) || Modifier.isStatic(field.getModifiers()) != (target == null)) {
                    continue;
                }
                Object value = getDependency(field.getType());
                if (value == null) {
                    // A missing dependency only logs and leaves the field unchanged, so creation
                    // goes on.
                    plugin.getLogger().warning("Nothing to inject into " + field);
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Could not inject " + field, e);
                }
            }
        }
    }

    /**
     * Runs the no-argument methods carrying the annotation, superclass methods first; an overridden one runs once.
     */
    private static void invoke(Object target, Class<? extends Annotation> annotation) {
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            // Building the chain from the top puts superclass methods first.
            hierarchy.add(0, c);
        }
        Set<String> called = new HashSet<>();
        for (Class<?> c : hierarchy) {
            for (Method method : c.getDeclaredMethods()) {
                // Private methods always run, each in its own class. A non-private name runs only
                // the first time it appears. Reflective invoke dispatches virtually, so a
                // superclass init() overridden in a subclass runs the subclass body once, and the
                // subclass's annotated copy is then skipped.
                if (method.isAnnotationPresent(annotation) && method.getParameterCount() == 0
                        && (Modifier.isPrivate(method.getModifiers()) || called.add(method.getName()))) {
                    try {
                        method.setAccessible(true);
                        method.invoke(target);
                    } catch (InvocationTargetException e) {
                        // The failing method's own exception becomes the cause.
                        throw new IllegalStateException(method + " failed", e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("Could not call " + method, e);
                    }
                }
            }
        }
    }

    /**
     * Loads, without initializing, the classes under the package in the code source (a folder or a jar); classes
     * that fail to load are skipped.
     */
    private void scan(File source, String packageName) {
        List<String> names = new ArrayList<>();
        try {
            if (source != null && source.isDirectory()) {
                try (Stream<Path> walk = Files.walk(source.toPath())) {
                    // Folder paths are made relative with '/' separators to match jar entry names.
                    walk.forEach(path -> names.add(source.toPath().relativize(path).toString().replace(File.separatorChar, '/')));
                }
            } else if (source != null) {
                try (JarFile jar = new JarFile(source)) {
                    jar.stream().map(JarEntry::getName).forEach(names::add);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not scan " + source, e);
        }
        // Sorting makes scan order, and with it creation and provider order, the same on every
        // run.
        Collections.sort(names);
        for (String name : names) {
            // Entries that are not classes get an empty name, which fails the package check;
            // "net/x/Foo.class" becomes "net.x.Foo".
            String className = name.endsWith(".class") ? name.substring(0, name.length() - 6).replace('/', '.') : "";
            // The trailing dot limits matches to the package and its subpackages, so a sibling
            // package whose name only begins with the same text is left out; package-info and
            // module-info are skipped.
            if (className.startsWith(packageName + ".") && !className.endsWith("-info")) {
                try {
                    // Loading without initializing keeps static initializers from running during
                    // the scan.
                    scannedClasses.add(Class.forName(className, false, plugin.getClass().getClassLoader()));
                } catch (ClassNotFoundException | LinkageError ignored) {
                    // skipped
                }
            }
        }
    }
}
