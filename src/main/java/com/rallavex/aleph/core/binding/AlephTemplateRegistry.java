/*
 * Builds a pool of StringTemplate groups, each set up with renderers, model adaptors and the
 * dialect templates read from a classpath properties file. The properties load once, in a field
 * initializer that runs before the constructor body, so every group the pool factory creates
 * compiles the same template set. Each property value is compiled as a template named by its key
 * and stored under "/" + key. Renderers for selection, predicate, edge, vertex and direction come
 * from ServiceLoader, and a missing provider throws; vertex and edge adaptors fall back to
 * defaults. The pool is warmed in the constructor, so a bad template or missing provider fails
 * construction.
 */
package com.rallavex.aleph.core.binding;

import com.rallavex.aleph.core.condition.common.P;
import com.rallavex.aleph.core.condition.common.T;
import com.rallavex.aleph.core.condition.constants.Direction;
import com.rallavex.aleph.core.exception.AlephBindingException;
import com.rallavex.aleph.core.extesion.fmt.DefaultDialectSTErrorListener;
import com.rallavex.aleph.core.extesion.fmt.adaptor.AlephEdgeAdaptor;
import com.rallavex.aleph.core.extesion.fmt.adaptor.AlephVertexAdaptor;
import com.rallavex.aleph.core.extesion.fmt.renderer.AlephDirectionRenderer;
import com.rallavex.aleph.core.extesion.fmt.renderer.AlephEdgeRenderer;
import com.rallavex.aleph.core.extesion.fmt.renderer.AlephMappedClazzRenderer;
import com.rallavex.aleph.core.extesion.fmt.renderer.AlephParameterRenderer;
import com.rallavex.aleph.core.extesion.fmt.renderer.AlephPredicateRenderer;
import com.rallavex.aleph.core.extesion.fmt.renderer.AlephSelectionRenderer;
import com.rallavex.aleph.core.extesion.fmt.renderer.AlephSerializeFunctionRenderer;
import com.rallavex.aleph.core.extesion.fmt.renderer.AlephVertexRenderer;
import com.rallavex.aleph.core.extesion.func.SerializableFunction;
import com.rallavex.aleph.core.mapper.Model;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.ServiceLoader;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.compiler.CompiledST;
import org.stringtemplate.v4.misc.TypeRegistry;

final class AlephTemplateRegistry {

  static final Logger LOG = LoggerFactory.getLogger(AlephTemplateRegistry.class);

  final Configuration configuration;
  /**
   * Pool of configured groups; each group has its own renderer map, adaptor map and compiled
   * templates, built once per pooled instance.
   */
  final GenericObjectPool<STGroup> templateGroup;

  /**
   * Anonymous Properties subclass whose instance initializer loads the file while the field is
   * initialized. If the class has no class loader it uses the thread context loader instead. A
   * missing resource ends in a NullPointerException from requireNonNull, which the IOException
   * catch does not wrap.
   */
  final Properties dialectTemplateProperties = new Properties() {{
      final ClassLoader classLoader = AlephTemplateRegistry.class
          .getClassLoader() == null ? Thread.currentThread().getContextClassLoader()
          : AlephTemplateRegistry.class.getClassLoader();
      try (final InputStream stream = classLoader.getResourceAsStream("META-INF/dialect-render.properties")) {
        load(Objects.requireNonNull(stream, "META-INF/dialect-render.properties input stream is null."));
      } catch (IOException e) {
        throw new AlephBindingException("Loading dialect render properties failed", e);
      }
    }};


  AlephTemplateRegistry(Configuration configuration) {
    this.configuration = configuration;
    GenericObjectPoolConfig<STGroup> templateGroupPoolConfig = new GenericObjectPoolConfig<>();
    // At most 200 groups exist at once; idle groups are capped at twice the processor count (8
    // processors keep up to 16 idle) and at least 2 are kept idle.
    final int maxPoolSize = 200;
    templateGroupPoolConfig.setMaxTotal(maxPoolSize);
    templateGroupPoolConfig.setMaxIdle(Runtime.getRuntime().availableProcessors() * 2);
    templateGroupPoolConfig.setMinIdle(2);
    this.templateGroup = new GenericObjectPool<>(new BasePooledObjectFactory<STGroup>() {
      @Override
      public STGroup create() throws Exception {
        return new STGroup() {
          {
            // Template errors go to the dialect's listener, which logs them.
            this.setListener(new DefaultDialectSTErrorListener());
            // STGroup leaves its renderer map null until a renderer is first registered, so a
            // synchronized TypeRegistry is installed before the puts. TypeRegistry matches a value
            // through its type hierarchy, so the Object.class entry serves values with no more
            // specific renderer.
            if (this.renderers == null) {
              this.renderers = Collections.synchronizedMap(new TypeRegistry<>());
            }
            // 注册Class渲染器
            this.renderers.put(
                Class.class,
                new AlephMappedClazzRenderer()
                    .registerContext(configuration)
            );
            if (LOG.isDebugEnabled()) {
              LOG.debug("Class renderer initialize completed.");
            }
            // 注册值渲染器
            this.renderers.put(
                Object.class,
                new AlephParameterRenderer()
                    .registerContext(configuration)
            );
            if (LOG.isDebugEnabled()) {
              LOG.debug("Parameter renderer initialize completed.");
            }
            // 注册lambda渲染器
            this.renderers.put(
                SerializableFunction.class,
                new AlephSerializeFunctionRenderer()
                    .registerContext(configuration)
            );
            if (LOG.isDebugEnabled()) {
              LOG.debug("SerializeFunction renderer initialize completed.");
            }
            // 注册selection渲染器
            this.renderers.put(
                T.class,
                Optional.of(ServiceLoader.load(AlephSelectionRenderer.class).iterator())
                    .map(it -> it.hasNext() ? it.next() : null)
                    .map(it -> it.registerContext(configuration))
                    .orElseThrow(() -> new AlephBindingException("selection initialize not found."))
            );
            // The selection renderer is the first ServiceLoader provider. An empty iterator maps
            // to null, which empties the Optional so orElseThrow fails group creation, and any
            // further providers are ignored. The predicate, edge, vertex and direction lookups
            // follow the same rule.
            if (LOG.isDebugEnabled()) {
              LOG.debug("Selection renderer initialize completed.");
            }
            // 注册predicate渲染器
            this.renderers.put(
                P.class,
                Optional.of(ServiceLoader.load(AlephPredicateRenderer.class).iterator())
                    .map(it -> it.hasNext() ? it.next() : null)
                    .map(it -> it.registerContext(configuration))
                    .orElseThrow(() -> new AlephBindingException("predicate renderer not found."))
            );
            if (LOG.isDebugEnabled()) {
              LOG.debug("Predicate renderer initialize completed.");
            }
            // 注册edge渲染器
            this.renderers.put(
                Model.E.class,
                Optional.of(ServiceLoader.load(AlephEdgeRenderer.class).iterator())
                    .map(it -> it.hasNext() ? it.next() : null)
                    .map(it -> it.registerContext(configuration))
                    .orElseThrow(() -> new AlephBindingException("edge renderer not found."))
            );
            if (LOG.isDebugEnabled()) {
              LOG.debug("Edge renderer register completed.");
            }
            // 注册vertex渲染器
            this.renderers.put(
                Model.V.class,
                Optional.of(ServiceLoader.load(AlephVertexRenderer.class).iterator())
                    .map(it -> it.hasNext() ? it.next() : null)
                    .map(it -> it.registerContext(configuration))
                    .orElseThrow(() -> new AlephBindingException("vertex renderer not found."))
            );
            if (LOG.isDebugEnabled()) {
              LOG.debug("Vertex renderer register completed.");
            }
            // 注册direction渲染器
            this.renderers.put(
                Direction.class,
                Optional.of(ServiceLoader.load(AlephDirectionRenderer.class).iterator())
                    .map(it -> it.hasNext() ? it.next() : null)
                    .orElseThrow(() -> new AlephBindingException("direction renderer not found."))
            );
            // Unlike the other loaded renderers, the direction renderer is stored without a
            // registerContext call, so it gets no configuration here.
            if (LOG.isDebugEnabled()) {
              LOG.debug("Direction renderer initialize completed.");
            }
            // The vertex adaptor is the first ServiceLoader provider or, when there is none, a new
            // default AlephVertexAdaptor. registerContext applies to whichever is chosen, so a
            // missing provider is not an error. orElse builds the default even when a provider
            // exists.
            this.adaptors.put(
                Model.V.class,
                Optional.of(ServiceLoader.load(AlephVertexAdaptor.class).iterator())
                    .map(it -> it.hasNext() ? it.next() : null)
                    .orElse(new AlephVertexAdaptor())
                    .registerContext(configuration)
            );
            if (LOG.isDebugEnabled()) {
              LOG.debug("Vertex adaptors initialize completed.");
            }

            // Same lookup and fallback as the vertex adaptor, for edges.
            this.adaptors.put(
                Model.E.class,
                Optional.of(ServiceLoader.load(AlephEdgeAdaptor.class).iterator())
                    .map(it -> it.hasNext() ? it.next() : null)
                    .orElse(new AlephEdgeAdaptor())
                    .registerContext(configuration)
            );
            if (LOG.isDebugEnabled()) {
              LOG.debug("Edge adaptors initialize completed.");
            }
            // 渲染模版注册
            for (String property : dialectTemplateProperties.stringPropertyNames()) {
              // Each key names a template and its value is the template source text.
              String template = dialectTemplateProperties.getProperty(property);
              CompiledST cst = this.compile(null, null, null, template, null);
              // The template declares no formal arguments, so attributes set on it are not checked
              // against an argument list.
              cst.hasFormalArgs = false;
              cst.name = property;
              // Registers any subtemplates defined inside the source with this group.
              cst.defineImplicitlyDefinedTemplates(this);
              // STGroup keys templates by a fully qualified name beginning with '/'. A property
              // "select" is stored as "/select" and is found by getInstanceOf("select").
              this.templates.put('/' + property, cst);
            }
          }
        };
      }

      @Override
      public PooledObject<STGroup> wrap(STGroup obj) {
        return new DefaultPooledObject<>(obj);
      }

      @Override
      public void destroyObject(PooledObject<STGroup> p) {
        // Runs when the pool discards a group; unload clears its loaded templates.
        STGroup group = p.getObject();
        if (Objects.nonNull(group)) {
          group.unload();
        }
      }
    }, templateGroupPoolConfig);

    try {
      // preparePool creates groups up to the minimum idle count of 2. Any exception from a
      // renderer lookup or template compile surfaces here as an AlephBindingException.
      templateGroup.preparePool();
    } catch (Exception e) {
      throw new AlephBindingException("templateGroup warmup error", e);
    }

  }


}
