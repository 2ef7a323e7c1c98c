/*
 * Holds one instance per configuration class and fills it from YAML under the data folder. load
 * registers the instance, then reads a single file for @YamlConfiguration, every .yml under a
 * directory for @YamlDirectory, or both. reloadConfig repeats that reading into the same object. A
 * missing file is first written from the instance's current field values, and a missing directory
 * is first copied from the resource folder of the same name in the plugin's jar or classes folder.
 * The most recently constructed container becomes the static instance, so getInstance returns null
 * until one exists.
 */
package net.zenvanor.vinject.di;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.stream.Stream;

import net.zenvanor.vinject.annotation.yaml.YamlCollection;
import net.zenvanor.vinject.annotation.yaml.YamlConfiguration;
import net.zenvanor.vinject.annotation.yaml.YamlDirectory;
import net.zenvanor.vinject.config.YamlMapper;

/**
 * Keeps the {@link YamlConfiguration} and {@link YamlDirectory} instances and reads their files from the data folder.
 */
public final class ConfigurationContainer {

    private static ConfigurationContainer instance;

    private final File dataFolder;
    private final File codeSource;
    private final Logger logger;
    /**
     * Keyed by concrete class, so loading a second instance of the same class replaces the first.
     */
    private final Map<Class<?>, Object> configs = new ConcurrentHashMap<>();

    ConfigurationContainer(File dataFolder, File codeSource, Logger logger) {
        this.dataFolder = dataFolder;
        this.codeSource = codeSource;
        this.logger = logger;
        instance = this;
    }

    public static ConfigurationContainer getInstance() {
        return instance;
    }

    /**
     * Reads the files of a loaded configuration class again, into the same instance.
     */
    public void reloadConfig(Class<?> type) {
        // Only classes already passed to load can be reloaded.
        Object config = configs.get(type);
        if (config == null) {
            throw new IllegalArgumentException("Not a loaded configuration: " + type.getName());
        }
        load(config);
    }

    /**
     * Keeps the configuration instance and reads its file or directory into it.
     */
    void load(Object config) {
        // The instance is registered before anything is read, so reloadConfig still works after a
        // failed first read.
        configs.put(config.getClass(), config);
        YamlConfiguration file = config.getClass().getAnnotation(YamlConfiguration.class);
        if (file != null) {
            loadFile(config, new File(dataFolder, file.file()));
        }
        YamlDirectory directory = config.getClass().getAnnotation(YamlDirectory.class);
        if (directory != null) {
            loadDirectory(config, directory);
        }
    }

    private void loadFile(Object config, File file) {
        try {
            if (!file.exists()) {
                // The file is generated from the instance's initial field values and then read
                // back by the next line in the same call.
                file.getAbsoluteFile().getParentFile().mkdirs();
                Files.writeString(file.toPath(), YamlMapper.write(config));
            }
            YamlMapper.read(YamlMapper.load(file), config);
        } catch (IOException | RuntimeException e) {
            // I/O and parse errors are logged at severe level and not thrown, so startup goes on.
            logger.severe("Could not read " + file + ": " + e.getMessage());
        }
    }

    private void loadDirectory(Object config, YamlDirectory directory) {
        File folder = new File(dataFolder, directory.dir());
        List<Object> entries = new ArrayList<>();
        try {
            // Resources are copied only when the folder is absent, so an existing folder, even an
            // empty one, is never refilled.
            if (!folder.exists()) {
                copyResources(directory.dir(), folder.toPath());
            }
            List<Path> files = List.of();
            if (folder.isDirectory()) {
                try (Stream<Path> walk = Files.walk(folder.toPath())) {
                    // The walk is recursive and sorted by path, so files in subfolders count and
                    // entry order is stable across reloads. For example, all of a.yml's entries
                    // come before b.yml's.
                    files = walk.filter(path -> path.toString().endsWith(".yml")).sorted().toList();
                }
            }
            for (Path path : files) {
                try {
                    YamlMapper.load(path.toFile()).forEach((key, value) -> {
                        // Only top-level keys whose value is a section become entries; scalar
                        // values are skipped. The key, as text, goes to YamlMapper.item together
                        // with its section.
                        if (value instanceof Map<?, ?> section) {
                            entries.add(YamlMapper.item(directory.target(), String.valueOf(key), section));
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    // A broken file is logged and skipped, and the entries from the other files
                    // are still kept.
                    logger.severe("Could not read " + path + ": " + e.getMessage());
                }
            }
        } catch (IOException e) {
            logger.severe("Could not read " + folder + ": " + e.getMessage());
        }
        // Every @YamlCollection field receives the same new list on each load, even an empty one
        // after errors. Code holding the previous list keeps the old entries.
        for (Field field : config.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(YamlCollection.class)) {
                try {
                    field.setAccessible(true);
                    field.set(config, entries);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Could not set " + field, e);
                }
            }
        }
    }

    /**
     * Copies the resource folder of that name from the plugin's code source (a folder or a jar) to the target.
     */
    private void copyResources(String dir, Path target) throws IOException {
        // A code source that is not a directory is opened as a zip file system (a jar). A
        // directory is used as a classes folder.
        boolean jar = codeSource != null && !codeSource.isDirectory();
        // try-with-resources accepts a null resource and then simply skips closing it, which
        // covers the folder case.
        try (FileSystem zip = jar ? FileSystems.newFileSystem(codeSource.toPath()) : null) {
            Path source = zip != null ? zip.getPath("/" + dir) : codeSource != null ? codeSource.toPath().resolve(dir) : null;
            if (source == null || !Files.isDirectory(source)) {
                return;
            }
            try (Stream<Path> walk = Files.walk(source)) {
                for (Path path : walk.filter(Files::isRegularFile).toList()) {
                    // The relative path is turned into text because paths from the jar and the
                    // disk belong to different file systems and cannot be resolved against each
                    // other directly.
                    Path to = target.resolve(source.relativize(path).toString());
                    Files.createDirectories(to.getParent());
                    Files.copy(path, to);
                }
            }
        }
    }
}
