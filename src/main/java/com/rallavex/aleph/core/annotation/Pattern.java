package com.rallavex.aleph.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 针对 {@link com.rallavex.aleph.core.mapper.Model} 的字段，提供时间格式类型声明
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Pattern {
    /**
     * 时间模式
     */
    String value();

    /**
     * 时间 locale，默认为 "##default"
     */
    String locale() default "##default";

    /**
     * 时间 timezone，默认为 "##default"
     */
    String timezone() default "##default";

}
