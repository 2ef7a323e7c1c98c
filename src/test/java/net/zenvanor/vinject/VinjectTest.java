/*
 * Checks two framework behaviors on small nested classes: YamlMapper.write turns a
 * ConfigurationSection field into a nested YAML section under its @Key name, and
 * DependencyRepository's private invoke calls a @PostConstruct method once when a subclass
 * overrides an annotated one.
 */
package net.zenvanor.vinject;

import java.lang.reflect.Method;
import java.util.Map;

import net.zenvanor.vinject.annotation.lifecycle.PostConstruct;
import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vinject.config.YamlMapper;
import net.zenvanor.vinject.di.DependencyRepository;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The framework's config writing and lifecycle calls, on classes of their own. */
class VinjectTest {

    static class Settings {
        @Key("Section")
        ConfigurationSection section = new ConfigurationSection(Map.of("Radius", 2));
    }

    static class Base {
        int runs;

        @PostConstruct
        void init() {
            runs++;
        }
    }

    static class Child extends Base {
        @Override
        @PostConstruct
        void init() {
            runs++;
        }
    }

    @Test
    void writesASectionFieldAsASection() {
        assertEquals("Section:\n  Radius: 2\n", YamlMapper.write(new Settings()));
    }

    @Test
    void runsAnOverriddenLifecycleMethodOnce() throws Exception {
        // invoke is private, so it is reached by reflection; the null receiver below works only
        // for a static method.
        Method invoke = DependencyRepository.class.getDeclaredMethod("invoke", Object.class, Class.class);
        invoke.setAccessible(true);
        Child child = new Child();
        invoke.invoke(null, child, PostConstruct.class);
        assertEquals(1, child.runs);
    }
}
