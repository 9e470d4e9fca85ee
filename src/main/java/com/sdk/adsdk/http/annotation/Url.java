/*
 * Parameter annotation kept at runtime whose single string value defaults to empty and is read
 * through reflection on the parameter.
 */
package com.sdk.adsdk.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ClassName: Url
 * @Description: 动态请求地址
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface Url {
    String value() default "";
}
