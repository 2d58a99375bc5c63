/*
 * Runs nGQL statements on one Nebula client session and maps the results to Java values. Every
 * statement goes through run, which logs it and wraps transport failures. Reads then go through
 * query, which also throws when the server rejects the statement, and are mapped either by column
 * (first column through the default result handler) or by selectList (each row filled into a model
 * through the mapped definition). The single-result methods take the first element of their list
 * method. Writes return the server's success flag instead of throwing. close releases the client
 * session, and nothing here opens another.
 */
package com.rallavex.aleph.core.session;

import com.rallavex.aleph.core.binding.Configuration;
import com.rallavex.aleph.core.binding.MappedDefinition;
import com.rallavex.aleph.core.exception.AlephException;
import com.rallavex.aleph.core.exception.AlephExecutionException;
import com.rallavex.aleph.core.exception.AlephReflectionException;
import com.rallavex.aleph.core.exception.AlephSerializedException;
import com.rallavex.aleph.core.mapper.Mapper;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.type.AlephResultHandler;
import com.vesoft.nebula.client.graph.data.Node;
import com.vesoft.nebula.client.graph.data.Relationship;
import com.vesoft.nebula.client.graph.data.ResultSet;
import com.vesoft.nebula.client.graph.data.ValueWrapper;
import com.vesoft.nebula.client.graph.exception.IOErrorException;
import com.vesoft.nebula.client.graph.net.Session;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs statements on one Nebula client session and maps what comes back.
 */
@SuppressWarnings("all")
public class DefaultAlephSession implements AlephSession {

    private final Configuration configuration;
    /**
     * The client session every statement runs on; close hands it back with release.
     */
    private final Session session;

    public DefaultAlephSession(final Configuration configuration, final Session session) {
        this.configuration = configuration;
        this.session = session;
    }

    /**
     * Only transport failures (IOErrorException) are thrown here; a statement the server rejects
     * still comes back as a ResultSet whose isSucceeded is false, left for the caller to check.
     */
    private ResultSet run(final String statement) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Executing: {}", statement);
        }
        try {
            return session.execute(statement);
        } catch (IOErrorException e) {
            throw new AlephExecutionException("Executing '" + statement + "' failed", e);
        }
    }

    /**
     * Runs a read; a server error is thrown.
     */
    private ResultSet query(final String statement) {
        final ResultSet result = run(statement);
        // Read paths throw here, so a rejected statement is never mapped as if it had returned no
        // rows; the message carries the statement for context.
        if (!result.isSucceeded()) {
            throw new AlephExecutionException(result.getErrorMessage() + " (" + statement + ")");
        }
        return result;
    }

    /**
     * The first column of every row, through the default result handler.
     */
    private <T> List<T> column(final String statement, final Class<?> type) {
        final ResultSet result = query(statement);
        final AlephResultHandler handler = configuration.getDefaultResultHandler();
        final List<T> values = new ArrayList<>();
        // Only column 0 of each row is read; further columns are ignored.
        for (int i = 0; i < result.rowsSize(); i++) {
            final Object value = handler.handle(result.rowValues(i).get(0));
            // A null passes for any type, so a NULL cell becomes a null element; with
            // Object.class, as selectObjectList passes, every value passes.
            if (value != null && !type.isInstance(value)) {
                throw new AlephExecutionException("Column " + result.getColumnNames().get(0) + " holds no " + type.getSimpleName() + ": " + value);
            }
            values.add((T) value);
        }
        return values;
    }

    /**
     * No rows give null, so a single-result caller cannot tell an empty result from a first row
     * holding NULL; rows after the first are dropped.
     */
    private static <T> T first(final List<T> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    @Override
    public <ID> Model.V<ID> selectVertex(final String statement) {
        return first(selectVertexList(statement));
    }

    @Override
    public <ID> List<Model.V<ID>> selectVertexList(final String statement) {
        // Only the raw class Model.V is checked; the ID type parameter is unchecked.
        return column(statement, Model.V.class);
    }

    @Override
    public <ID, SRC, DST> Model.E<ID, SRC, DST> selectEdge(final String statement) {
        return first(selectEdgeList(statement));
    }

    @Override
    public <ID, SRC, DST> List<Model.E<ID, SRC, DST>> selectEdgeList(final String statement) {
        return column(statement, Model.E.class);
    }

    @Override
    public Model.P selectPath(final String statement) {
        return first(selectPathList(statement));
    }

    @Override
    public List<Model.P> selectPathList(final String statement) {
        return column(statement, Model.P.class);
    }

    @Override
    public <R> R selectObject(final String statement) {
        return first(selectObjectList(statement));
    }

    @Override
    public <R> List<R> selectObjectList(final String statement) {
        return column(statement, Object.class);
    }

    @Override
    public <M extends Model> M selectOne(final String statement, final Class<M> type) {
        return first(selectList(statement, type));
    }

    /**
     * Each row becomes a model: a vertex or edge column fills id, label and the mapped properties,
     * a plain column the property of its name.
     */
    @Override
    public <M extends Model> List<M> selectList(final String statement, final Class<M> type) {
        // The definition gives each property's setter and type for set; the result must succeed
        // before any model is created.
        final ResultSet result = query(statement);
        final MappedDefinition<M> definition = configuration.getDefinition(type);
        final List<M> models = new ArrayList<>();
        try {
            // The model needs a no-argument constructor of any visibility; without one the
            // ReflectiveOperationException becomes an AlephReflectionException.
            final Constructor<M> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            for (int i = 0; i < result.rowsSize(); i++) {
                final M model = constructor.newInstance();
                final ResultSet.Record record = result.rowValues(i);
                // All columns of a row write into the same model, so a property set by one column
                // is overwritten by a later column that sets the same name.
                for (int column = 0; column < record.size(); column++) {
                    final ValueWrapper value = record.get(column);
                    if (value.isVertex()) {
                        final Node node = value.asNode();
                        set(definition, model, Model.ID, node.getId());
                        if (!node.tagNames().isEmpty()) {
                            // Only the first tag becomes the label, passed as the client's String
                            // without a handler. The properties of all tags are set, and a key
                            // shared by two tags ends with the later tag's value.
                            definition.setter(model, Model.TAG, node.tagNames().get(0));
                        }
                        for (String tag : node.tagNames()) {
                            node.properties(tag).forEach((key, property) -> set(definition, model, key, property));
                        }
                    } else if (value.isEdge()) {
                        final Relationship relationship = value.asRelationship();
                        // An edge's ranking is stored raw as the model's ID, which is why Follow
                        // keeps its rank as a Long id. src and dst go through set, so they are
                        // converted to the mapped types.
                        definition.setter(model, Model.ID, relationship.ranking());
                        set(definition, model, Model.E.SRC, relationship.srcId());
                        set(definition, model, Model.E.DST, relationship.dstId());
                        definition.setter(model, Model.TAG, relationship.edgeName());
                        relationship.properties().forEach((key, property) -> set(definition, model, key, property));
                    } else {
                        set(definition, model, result.getColumnNames().get(column), value);
                    }
                }
                models.add(model);
            }
        } catch (UnsupportedEncodingException e) {
            throw new AlephSerializedException("Decoding the result of '" + statement + "' failed", e);
        } catch (ReflectiveOperationException e) {
            throw new AlephReflectionException("Creating " + type + " failed", e);
        }
        return models;
    }

    /**
     * Sets a property from a returned value, through the result handler of its type, or the
     * default one.
     */
    private <M extends Model> void set(final MappedDefinition<M> definition, final M model, final String property, final ValueWrapper value) {
        // A null type for a property sends the value to the default handler. For a known type, a
        // handler registered for it wins, for example an Integer age gets the Integer handler,
        // which narrows the returned long; with no registered handler the default is used.
        final Class<?> type = definition.propertyType(property);
        final AlephResultHandler handler = type == null ? null : configuration.getResultHandler(type);
        definition.setter(model, property, (handler == null ? configuration.getDefaultResultHandler() : handler).handle(value));
    }

    @Override
    public <V> Map<String, V> selectMap(final String statement) {
        return first(selectMaps(statement));
    }

    @Override
    public <V> List<Map<String, V>> selectMaps(final String statement) {
        final ResultSet result = query(statement);
        final AlephResultHandler handler = configuration.getDefaultResultHandler();
        final List<Map<String, V>> maps = new ArrayList<>();
        for (int i = 0; i < result.rowsSize(); i++) {
            final ResultSet.Record record = result.rowValues(i);
            // LinkedHashMap keeps the column order; if two columns share a name, the later one's
            // value stays.
            final Map<String, V> map = new LinkedHashMap<>();
            for (int column = 0; column < record.size(); column++) {
                map.put(result.getColumnNames().get(column), (V) handler.handle(record.get(column)));
            }
            maps.add(map);
        }
        return maps;
    }

    @Override
    public boolean save(final String statement) {
        // A server error gives false instead of an exception, and an IO failure still throws from
        // run; update and delete behave the same.
        return run(statement).isSucceeded();
    }

    @Override
    public boolean update(final String statement) {
        return run(statement).isSucceeded();
    }

    @Override
    public boolean delete(final String statement) {
        return run(statement).isSucceeded();
    }

    @Override
    public boolean execute(final String statement) throws AlephException {
        // Unlike the write methods, a server error throws here, so true is the only value
        // returned.
        query(statement);
        return true;
    }

    @Override
    public void close() {
        session.release();
    }

    @Override
    public <M extends Mapper> M mapper(final Class<M> mapper) {
        // The mapper the configuration builds is bound to this session, so its statements run
        // here.
        return configuration.mapper(mapper, this);
    }

    @Override
    public Configuration configuration() {
        return configuration;
    }
}
