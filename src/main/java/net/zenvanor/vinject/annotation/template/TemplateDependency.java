package net.zenvanor.vinject.annotation.template;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A library the maker's template shades into the plugin (informative only).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface TemplateDependency {

    String groupId();

    String artifactId();

    String version();
}
