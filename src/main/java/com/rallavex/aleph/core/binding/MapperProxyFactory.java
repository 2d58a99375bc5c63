/*
 * Holds one mapper interface and its definition and creates JDK dynamic proxies that implement
 * only that interface, each backed by a MapperProxy.
 */
package com.rallavex.aleph.core.binding;

import com.rallavex.aleph.core.mapper.Mapper;
import com.rallavex.aleph.core.session.AlephSession;

import java.lang.reflect.Proxy;

final class MapperProxyFactory {

  private final Class<? extends Mapper> mapperInterface;
  private final MappedDefinition mappedDefinition;

  public MapperProxyFactory(
      Class<? extends Mapper> mapperInterface,
      MappedDefinition mappedDefinition
  ) {
    this.mapperInterface = mapperInterface;
    this.mappedDefinition = mappedDefinition;
  }


  Object newInstance(MapperProxy mapperProxy) {
    // The proxy is defined in the mapper interface's class loader, so the interface type resolves
    // there.
    return Proxy.newProxyInstance(mapperInterface.getClassLoader(), new Class[]{mapperInterface}, mapperProxy);
  }

  Object newInstance(AlephSession session) {
    // A new handler is built per call, binding each proxy to the one session it was given.
    final MapperProxy mapperProxy = new MapperProxy(session, mappedDefinition);
    return newInstance(mapperProxy);
  }

}
