/*
 * Session that runs statement strings and maps their results to vertices, edges, paths, plain
 * objects, typed models or property maps. Save, update and delete report success as a boolean,
 * mapper() returns an implementation of the requested Mapper interface, and configuration()
 * exposes the session's Configuration.
 */
package com.rallavex.aleph.core.session;

import com.rallavex.aleph.core.binding.Configuration;
import com.rallavex.aleph.core.exception.AlephException;
import com.rallavex.aleph.core.mapper.Mapper;
import com.rallavex.aleph.core.mapper.Model;

import java.io.Closeable;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("all")
public interface AlephSession extends Closeable {

    /**
     * Interface fields are implicitly static and final, so every implementation shares this one
     * logger.
     */
    Logger LOG = LoggerFactory.getLogger(AlephSession.class);

    <ID> Model.V<ID> selectVertex(String statement);
    <ID> List<Model.V<ID>> selectVertexList(String statement);

    <ID, SRC, DST> Model.E<ID, SRC, DST> selectEdge(String statement);
    <ID, SRC, DST> List<Model.E<ID, SRC, DST>> selectEdgeList(String statement);

    Model.P selectPath(String statement);
    List<Model.P> selectPathList(String statement);

    <R> R selectObject(String statement);
    <R> List<R> selectObjectList(String statement);

    <M extends Model> M selectOne(String statement, Class<M> type);
    <M extends Model> List<M> selectList(String statement, Class<M> type);

    <V> Map<String, V> selectMap(String statement);
    <V> List<Map<String, V>> selectMaps(String statement);

    boolean save(String statement);
    boolean update(String statement);
    boolean delete(String statement);
    /**
     * The only method here that declares the checked AlephException, so its callers must catch or
     * rethrow it.
     */
    boolean execute(String statement) throws AlephException;

    /**
     * Redeclared without IOException, so a session used in try-with-resources needs no IOException
     * handler.
     */
    @Override
    void close();

    <M extends Mapper> M mapper(Class<M> mapper);

    Configuration configuration();
}
