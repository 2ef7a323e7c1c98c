/*
 * Runtime-retained annotation, placed on a repository type, that records caching settings
 * reflection can read; every element has a default, so a bare annotation is valid.
 */
package net.zenvanor.vinject.annotation.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.zenvanor.vinject.database.cache.CachePolicy;

/**
 * Caching hints of a repository; repositories read straight through.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EnableCaching {

    boolean preload() default false;

    CachePolicy policy() default CachePolicy.STATIC;

    int maxSize() default 1000;
}
