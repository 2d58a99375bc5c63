/*
 * Handles calls on a mapper proxy. Methods declared by Object run reflectively on the handler
 * itself; every other call picks a dialect from the mapped definition by method name and executes
 * it against the session with the raw arguments.
 */
package com.rallavex.aleph.core.binding;

import com.rallavex.aleph.core.exception.AlephBindingException;
import com.rallavex.aleph.core.exception.AlephException;
import com.rallavex.aleph.core.session.AlephSession;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

final class MapperProxy
    implements InvocationHandler {
  private final AlephSession session;
  private final MappedDefinition mappedDefinition;

  public MapperProxy(AlephSession session,
                     MappedDefinition mappedDefinition) {
    this.session = session;
    this.mappedDefinition = mappedDefinition;
  }

  @Override
  public Object invoke(
      Object proxy,
      Method method,
      Object[] args
  ) {
    try {
      // Running toString, equals or hashCode on this handler rather than on the proxy keeps them
      // from recursing back into invoke.
      return Object.class.equals(method.getDeclaringClass()) ? method.invoke(this, args)
          : invoke0(method, args);
    } catch (InvocationTargetException | IllegalAccessException e) {
      throw new AlephException("Mapper$Proxy#Object api invoke error.", e);
    }
  }

  Object invoke0(Method method, Object[] args) {
    // The lookup uses only the method name, so overloaded mapper methods resolve to the same
    // dialect.
    AlephDialect dialect = mappedDefinition.namespace(method.getName());
    // args is null for a method with no parameters, as Proxy passes it, and goes to the dialect as
    // is.
    Object result = dialect.execute(session, mappedDefinition, args);
    // A null returned for a primitive type other than void would fail on unboxing in the proxy, so
    // a descriptive error is thrown first.
    if (Objects.isNull(result) && method.getReturnType().isPrimitive() && method.getReturnType() != void.class) {
      throw new AlephBindingException("Mapper method '" + method
          + "' attempted to return null from a method with a primitive return type (" + method
          .getReturnType() + ").");
    }
    return result;
  }
}
