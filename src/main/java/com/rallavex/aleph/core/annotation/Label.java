package com.rallavex.aleph.core.annotation;

import com.rallavex.aleph.core.extesion.KeyPolicyStrategies;
import com.rallavex.aleph.core.extesion.NamingStrategies;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 针对 {@link com.rallavex.aleph.core.mapper.Model} 实现，定义对应数据源的表名
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Label {
    /**
     * 表名
     */
    String value();

    /**
     * 命名策略，默认为下划线
     */
    NamingStrategies naming() default NamingStrategies.SNAKE_CASE;

    /**
     * 主键策略，默认为手动
     */
    KeyPolicyStrategies policy() default KeyPolicyStrategies.MANUAL;

}
