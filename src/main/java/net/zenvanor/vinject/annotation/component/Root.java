package net.zenvanor.vinject.annotation.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.zenvanor.vinject.annotation.template.TemplateDependency;

/**
 * Names the package that vinject scans, on the plugin's main class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Root {

    String packageName();

    boolean createInstance() default true;

    TemplateDependency[] templateDependencies() default {};
}
