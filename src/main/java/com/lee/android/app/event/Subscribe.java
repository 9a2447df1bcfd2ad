package com.lee.android.app.event;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that receives events posted through EventBusWrapper. The bus finds receivers by
 * their name (onEvent, onEventMainThread, ...); the mark tells readers which methods are called
 * by the bus.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
