/*
 * Method annotation retained at runtime; its only member is a string value, empty unless set,
 * readable through reflection on the method.
 */
package com.sdk.adsdk.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ClassName: PostMethod
 * @Description: post远程方法接口
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface PostMethod {
    String value() default "";
}
