/*
 * Declares a runtime-retained method annotation with one string, readable by reflection.
 */
package com.base.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PostJson {

    /**
     * Empty string by default.
     */
    String value() default "";

}
