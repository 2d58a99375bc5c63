/*
 * Builds a Nebula connection pool from host:port strings and opens sessions already switched to
 * one graph space. The constructor parses the addresses and initializes the pool, failing fast if
 * no server answers. openSession takes a session from the pool, runs USE on the configured space,
 * and wraps the session in a DefaultAlephSession. close shuts the pool down.
 */
package com.rallavex.aleph.core.session;

import com.rallavex.aleph.core.binding.Configuration;
import com.rallavex.aleph.core.exception.AlephSessionException;
import com.vesoft.nebula.client.graph.NebulaPoolConfig;
import com.vesoft.nebula.client.graph.data.HostAddress;
import com.vesoft.nebula.client.graph.data.ResultSet;
import com.vesoft.nebula.client.graph.net.NebulaPool;
import com.vesoft.nebula.client.graph.net.Session;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens sessions on a graph space through the Nebula client's connection pool.
 */
public class DefaultAlephSessionFactory implements AlephSessionFactory, Closeable {

    private final Configuration configuration;
    /**
     * Created with the object but usable only after init in the constructor succeeds.
     */
    private final NebulaPool pool = new NebulaPool();
    private final String user;
    private final String password;
    private final String space;

    /**
     * @param addresses the graph servers, each as host:port
     */
    public DefaultAlephSessionFactory(final Configuration configuration, final List<String> addresses,
                                      final String user, final String password, final String space) {
        this.configuration = configuration;
        this.user = user;
        this.password = password;
        this.space = space;
        final List<HostAddress> hosts = new ArrayList<>();
        for (String address : addresses) {
            // The last colon splits host from port, so "::1:9669" gives host "::1" and port 9669.
            final int colon = address.lastIndexOf(':');
            if (colon < 0) {
                throw new AlephSessionException("Address '" + address + "' is not host:port.");
            }
            // A port that is not a number throws NumberFormatException from parseInt, unwrapped,
            // before the pool is touched.
            hosts.add(new HostAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))));
        }
        try {
            if (!pool.init(hosts, new NebulaPoolConfig())) {
                throw new AlephSessionException("No graph server answered at " + addresses);
            }
        } catch (AlephSessionException e) {
            throw e;
        } catch (Exception e) {
            throw new AlephSessionException("Connecting to " + addresses + " failed", e);
        }
    }

    /**
     * A session already on the space.
     */
    @Override
    public AlephSession openSession() {
        final Session session;
        final ResultSet result;
        try {
            session = pool.getSession(user, password, false);
            // The space name is concatenated into the statement unquoted, and every session from
            // this factory starts on it.
            result = session.execute("USE " + space);
        } catch (Exception e) {
            throw new AlephSessionException("Opening a session failed", e);
        }
        if (!result.isSucceeded()) {
            // The session is released before throwing, so a failed USE does not keep it out of the
            // pool.
            session.release();
            throw new AlephSessionException("USE " + space + " failed: " + result.getErrorMessage());
        }
        return new DefaultAlephSession(configuration, session);
    }

    @Override
    public Configuration configuration() {
        return configuration;
    }

    /**
     * Closes the connection pool.
     */
    @Override
    public void close() {
        pool.close();
    }
}
