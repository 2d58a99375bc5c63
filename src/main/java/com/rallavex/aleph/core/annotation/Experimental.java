package com.rallavex.aleph.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 针对 Mapper 类的方法，标记被注解的方法为实验性 API
 */
@Target(ElementType.METHOD)
@Documented
public @interface Experimental {
}
