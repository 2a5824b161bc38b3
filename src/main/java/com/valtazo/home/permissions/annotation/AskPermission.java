/*
 * Marks a method with the permission it needs. Runtime retention lets that mark be read through
 * reflection while the app runs.
 */
package com.valtazo.home.permissions.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface AskPermission {
    /* set default permission if not defined
     * */
    String permission() default "";

}
