/*
 * Declares a parameter annotation retained at runtime for reflection, with one optional string.
 */
package com.base.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于注释方法参数
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Url {

    /**
     * Reads as the empty string when omitted.
     */
    String value() default "";

}
