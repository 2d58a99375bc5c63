package com.rallavex.aleph.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 针对 {@link com.rallavex.aleph.core.mapper.Mapper} 的方法，提供 select 条件参数 DSL
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Query {
    /**
     * 查询条件，使用 DSL 表达式，参数别名可由 {@link Param} 注解给出
     */
    String value();
}
