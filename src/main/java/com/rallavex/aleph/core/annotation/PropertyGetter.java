package com.rallavex.aleph.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 针对自定义 {@link  com.rallavex.aleph.core.mapper.Model} 属性使用的 getter，标注到指定属性的获取方法上
 */
@Target({ElementType.ANNOTATION_TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PropertyGetter {
    /**
     * 属性 key
     */
    String value() default "";
}
