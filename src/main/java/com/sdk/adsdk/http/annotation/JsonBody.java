/*
 * Parameter annotation with an optional string value, empty by default, retained at runtime so
 * reflection can read it from the annotated parameter.
 */
package com.sdk.adsdk.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ClassName: JsonBody
 * @Description: Json
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface JsonBody{
    String value() default "";
}
