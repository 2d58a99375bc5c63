package com.rallavex.aleph.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 针对自定义 {@link  com.rallavex.aleph.core.mapper.Model} 属性使用的 setter
 */
@Target({ElementType.ANNOTATION_TYPE, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface PropertySetter {
    /**
     * 属性 key
     */
    String value() default "";
}
