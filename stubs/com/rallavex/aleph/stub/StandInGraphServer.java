/*
 * Stand-in for NebulaGraph's graph server, for this project's tests and example only; not part of
 * the library. It answers the Nebula Java client's thrift calls on 127.0.0.1 and runs statements
 * on the in-memory StandInGraph.
 */
package com.rallavex.aleph.stub;

import com.facebook.thrift.TException;
import com.facebook.thrift.protocol.THeaderProtocol;
import com.facebook.thrift.server.example.TThreadPoolServer;
import com.facebook.thrift.transport.TServerSocket;
import com.facebook.thrift.transport.THeaderTransport;
import com.vesoft.nebula.DataSet;
import com.vesoft.nebula.DateTime;
import com.vesoft.nebula.ErrorCode;
import com.vesoft.nebula.NList;
import com.vesoft.nebula.NMap;
import com.vesoft.nebula.NSet;
import com.vesoft.nebula.NullType;
import com.vesoft.nebula.Row;
import com.vesoft.nebula.Tag;
import com.vesoft.nebula.Time;
import com.vesoft.nebula.Value;
import com.vesoft.nebula.graph.AuthResponse;
import com.vesoft.nebula.graph.ExecutionResponse;
import com.vesoft.nebula.graph.GraphService;
import com.vesoft.nebula.graph.HealthResp;
import com.vesoft.nebula.graph.VerifyClientVersionReq;
import com.vesoft.nebula.graph.VerifyClientVersionResp;

import java.io.Closeable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Listens on 127.0.0.1 at a port (0 takes a free one, see {@link #port()}); any user and password
 * are let in.
 */
public final class StandInGraphServer implements GraphService.Iface, Closeable {

    private final StandInGraph graph = new StandInGraph();
    private final AtomicLong sessions = new AtomicLong();
    private final ServerSocket socket;
    private final TThreadPoolServer server;

    public StandInGraphServer(int port) throws Exception {
        this.socket = new ServerSocket();
        this.socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.server = new TThreadPoolServer(new GraphService.Processor(this), new TServerSocket(socket),
            new THeaderTransport.Factory(Collections.singletonList(THeaderTransport.ClientTypes.HEADERS)), new THeaderProtocol.Factory());
        final Thread thread = new Thread(server::serve, "stand-in-graph-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    @Override
    public void close() {
        server.stop();
    }

    /**
     * Starts the stand-in on the port given as the argument and serves until the process ends.
     */
    public static void main(String[] args) throws Exception {
        final StandInGraphServer server = new StandInGraphServer(args.length > 0 ? Integer.parseInt(args[0]) : 9669);
        System.out.println("Stand-in graph server listening on 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }

    @Override
    public AuthResponse authenticate(byte[] username, byte[] password) {
        // Always succeeds, with a session id from a counter, a fixed UTC time zone and zero
        // offset; the real NebulaGraph checks credentials and reports its own configured time
        // zone.
        return new AuthResponse(ErrorCode.SUCCEEDED, null, sessions.incrementAndGet(), 0, "UTC".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Does nothing here, while the real server releases the session.
     */
    @Override
    public void signout(long sessionId) {
    }

    @Override
    public VerifyClientVersionResp verifyClientVersion(VerifyClientVersionReq req) {
        // Accepts every client version, whereas NebulaGraph can reject clients whose version is
        // not on its allowed list.
        return new VerifyClientVersionResp(ErrorCode.SUCCEEDED);
    }

    @Override
    public HealthResp health() {
        return new HealthResp(0);
    }

    @Override
    public ExecutionResponse execute(long sessionId, byte[] stmt) {
        // The session id is never checked and latency is reported as 0, unlike NebulaGraph, which
        // rejects unknown sessions and reports measured latency.
        final ExecutionResponse response = new ExecutionResponse(ErrorCode.SUCCEEDED, 0);
        try {
            final StandInGraph.Result result = graph.execute(new String(stmt, StandardCharsets.UTF_8));
            if (!result.columns.isEmpty()) {
                final List<byte[]> columns = new ArrayList<>();
                result.columns.forEach(column -> columns.add(bytes(column)));
                final List<Row> rows = new ArrayList<>();
                for (List<Object> row : result.rows) {
                    final List<Value> values = new ArrayList<>();
                    row.forEach(value -> values.add(value(value)));
                    rows.add(new Row(values));
                }
                response.setData(new DataSet(columns, rows));
            }
        } catch (StandInGraph.GraphException e) {
            response.setError_code(e.syntax ? ErrorCode.E_SYNTAX_ERROR : ErrorCode.E_EXECUTION_ERROR);
            response.setError_msg(bytes(e.getMessage()));
        } catch (RuntimeException e) {
            response.setError_code(ErrorCode.E_EXECUTION_ERROR);
            response.setError_msg(bytes(String.valueOf(e)));
        }
        return response;
    }

    @Override
    public ExecutionResponse executeWithParameter(long sessionId, byte[] stmt, Map<byte[], Value> parameterMap) {
        // NebulaGraph runs parameterized statements, while this stub refuses any non-empty
        // parameter map.
        if (parameterMap != null && !parameterMap.isEmpty()) {
            return new ExecutionResponse(ErrorCode.E_EXECUTION_ERROR, 0, null, null,
                bytes("Parameters are not supported by the stand-in."), null, null);
        }
        return execute(sessionId, stmt);
    }

    @Override
    public byte[] executeJson(long sessionId, byte[] stmt) throws TException {
        // The real server answers here with the result encoded as JSON.
        throw new TException("executeJson is not supported by the stand-in.");
    }

    @Override
    public byte[] executeJsonWithParameter(long sessionId, byte[] stmt, Map<byte[], Value> parameterMap) throws TException {
        throw new TException("executeJsonWithParameter is not supported by the stand-in.");
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static Map<byte[], Value> values(Map<String, Object> properties) {
        final Map<byte[], Value> values = new LinkedHashMap<>();
        properties.forEach((key, value) -> values.put(bytes(key), value(value)));
        return values;
    }

    private static com.vesoft.nebula.Vertex vertex(StandInGraph.Vertex vertex, boolean withProperties) {
        final List<Tag> tags = new ArrayList<>();
        if (withProperties) {
            vertex.tags.forEach((name, properties) -> tags.add(new Tag(bytes(name), values(properties))));
        }
        return new com.vesoft.nebula.Vertex(value(vertex.vid), tags);
    }

    private static Value value(Object value) {
        if (value == null) {
            return Value.nVal(NullType.__NULL__);
        } else if (value instanceof Boolean) {
            return Value.bVal((Boolean) value);
        } else if (value instanceof Long) {
            return Value.iVal((Long) value);
        } else if (value instanceof Double) {
            return Value.fVal((Double) value);
        } else if (value instanceof String) {
            return Value.sVal(bytes((String) value));
        } else if (value instanceof List) {
            final List<Value> values = new ArrayList<>();
            ((Collection<?>) value).forEach(element -> values.add(value(element)));
            return Value.lVal(new NList(values));
        } else if (value instanceof Set) {
            final Set<Value> values = new LinkedHashSet<>();
            ((Collection<?>) value).forEach(element -> values.add(value(element)));
            return Value.uVal(new NSet(values));
        } else if (value instanceof Map) {
            @SuppressWarnings("unchecked") final Map<String, Object> map = (Map<String, Object>) value;
            return Value.mVal(new NMap(values(map)));
        } else if (value instanceof LocalDate) {
            final LocalDate date = (LocalDate) value;
            return Value.dVal(new com.vesoft.nebula.Date((short) date.getYear(), (byte) date.getMonthValue(), (byte) date.getDayOfMonth()));
        } else if (value instanceof LocalDateTime) {
            final LocalDateTime time = (LocalDateTime) value;
            return Value.dtVal(new DateTime((short) time.getYear(), (byte) time.getMonthValue(), (byte) time.getDayOfMonth(),
                (byte) time.getHour(), (byte) time.getMinute(), (byte) time.getSecond(), time.getNano() / 1000));
        } else if (value instanceof LocalTime) {
            final LocalTime time = (LocalTime) value;
            return Value.tVal(new Time((byte) time.getHour(), (byte) time.getMinute(), (byte) time.getSecond(), time.getNano() / 1000));
        } else if (value instanceof StandInGraph.Vertex) {
            return Value.vVal(vertex((StandInGraph.Vertex) value, true));
        } else if (value instanceof StandInGraph.Edge) {
            final StandInGraph.Edge edge = (StandInGraph.Edge) value;
            // Edge type is always sent as 1, while NebulaGraph sends the edge type's own schema
            // id.
            return Value.eVal(new com.vesoft.nebula.Edge(value(edge.src), value(edge.dst), 1, bytes(edge.type), edge.rank, values(edge.props)));
        } else if (value instanceof StandInGraph.Path) {
            // Without WITH PROP a path carries ids, types and ranks only; a step walked against its
            // edge's direction has a negative type.
            final StandInGraph.Path path = (StandInGraph.Path) value;
            final List<com.vesoft.nebula.Step> steps = new ArrayList<>();
            for (StandInGraph.Step step : path.steps) {
                steps.add(new com.vesoft.nebula.Step(vertex(step.dst, false), step.forward ? 1 : -1,
                    bytes(step.edge.type), step.edge.rank, new LinkedHashMap<>()));
            }
            return Value.pVal(new com.vesoft.nebula.Path(vertex(path.src, false), steps));
        }
        throw new StandInGraph.GraphException(false, "No value type for " + value.getClass());
    }
}
