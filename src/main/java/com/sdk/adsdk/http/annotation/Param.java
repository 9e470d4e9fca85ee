/*
 * Runtime-retained annotation for method parameters; its single string value is empty unless given
 * and is read through reflection on that parameter.
 */
package com.sdk.adsdk.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ClassName: Param
 * @Description: 请求参数
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface Param {
    String value() default "";
}
