package com.rallavex.aleph.core.type;

import java.util.Map;
import java.util.function.Supplier;

/**
 * Found with ServiceLoader; supplies a mutable map of the dialect's parameter handlers by class.
 */
@SuppressWarnings("rawtypes")
public interface AlephParameterHandlerCollector extends Supplier<Map<Class, AlephParameterHandler>> {
}
