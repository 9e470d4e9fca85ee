/*
 * Method annotation kept at runtime with one string value that defaults to empty, so code using
 * reflection can read it from the method.
 */
package com.sdk.adsdk.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ClassName: PostJson
 * @Description: post远程服务接口，并且通过body传递json
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface PostJson {
    String value() default "";
}
