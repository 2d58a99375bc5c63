package com.rallavex.aleph.core.type;

import java.util.Map;
import java.util.function.Supplier;

/**
 * Found with ServiceLoader; supplies a mutable map of result handlers by the Java type they
 * produce. The map must hold the Object.class default.
 */
@SuppressWarnings("rawtypes")
public interface AlephResultHandlerCollector extends Supplier<Map<Class, AlephResultHandler>> {
}
