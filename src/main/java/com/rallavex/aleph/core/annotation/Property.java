package com.rallavex.aleph.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 针对 {@link com.rallavex.aleph.core.mapper.Model} 的字段，提供参数别名
 */
@Target({ElementType.ANNOTATION_TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Property {
    /**
     * 输入参数别名
     */
    String value() default "";
}
