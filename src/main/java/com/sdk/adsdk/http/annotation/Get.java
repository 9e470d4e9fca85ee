/*
 * Method annotation holding one string, kept at runtime so reflection can read it; the string is
 * empty when the annotation leaves it out.
 */
package com.sdk.adsdk.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ClassName: Get
 * @Description: get远程服务接口
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Get {
    String value() default "";
}
