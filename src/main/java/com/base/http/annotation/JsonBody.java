/*
 * Declares a parameter annotation kept at runtime for reflection, carrying one optional string.
 */
package com.base.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 本注解用于注释代理方法中的参数
 *
 * @param [Retention] 注解表示此注解n运行时有效
 * @param [Target]    注解表示此注解用于注释方法参数
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface JsonBody {
    /**
     * Left unset, reflection reads the empty string here.
     */
    String value() default "";
}
