/*
 * Registers one vertex mapper and one edge mapper on a new Configuration, opens a session on the
 * graph server and saves two Person vertices and one Knows edge through the mapper proxies. It
 * then reads them back by id and by edge key, runs a traversal and asks for a shortest path. The
 * traversal and path statements come from AlephWrappers builders, which render with the
 * Configuration built last, so the Configuration must exist before they run.
 */
package com.rallavex.aleph.example;

import com.rallavex.aleph.core.annotation.Label;
import com.rallavex.aleph.core.binding.AlephWrappers;
import com.rallavex.aleph.core.binding.Configuration;
import com.rallavex.aleph.core.condition.common.T;
import com.rallavex.aleph.core.mapper.EMapper;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.mapper.VMapper;
import com.rallavex.aleph.core.session.AlephSession;
import com.rallavex.aleph.core.session.DefaultAlephSessionFactory;

import java.util.Arrays;
import java.util.Collections;

/**
 * Saves two people and an edge between them, reads them back, walks the edge and finds the
 * shortest path. Takes the graph server's address, host:port, as its argument.
 */
public final class AlephExample {

    /**
     * A vertex with a String id whose plain field becomes a column of the "person" tag.
     */
    @Label("person")
    public static class Person extends Model.V<String> {
        private String name;

        public String getName() {
            return name;
        }

        /**
         * The name is set on the field directly because Person has no setter for it.
         */
        static Person of(String id, String name) {
            final Person person = new Person();
            person.setId(id);
            person.name = name;
            return person;
        }

        @Override
        public String toString() {
            return id() + " (" + name + ")";
        }
    }

    /**
     * An edge whose id is its rank and whose endpoints are String vertex ids.
     */
    @Label("knows")
    public static class Knows extends Model.E<Long, String, String> {
        private Integer since;

        static Knows of(String src, String dst, Integer since) {
            final Knows knows = new Knows();
            // Every edge made here has rank 0, so there is at most one such edge per source and
            // destination pair.
            knows.setId(0L).setSrc(src).setDst(dst);
            knows.since = since;
            return knows;
        }

        @Override
        public String toString() {
            return src() + " -knows since " + since + "-> " + dst();
        }
    }

    public interface PersonMapper extends VMapper<Person, String> {
    }

    public interface KnowsMapper extends EMapper<Knows> {
    }

    public static void main(String[] args) {
        final Configuration configuration = new Configuration();
        configuration.addMapper(PersonMapper.class);
        configuration.addMapper(KnowsMapper.class);
        // With no argument, a local default address is used.
        final String address = args.length > 0 ? args[0] : "127.0.0.1:9669";
        // The resources close in reverse order, so the session is closed before its factory.
        try (DefaultAlephSessionFactory factory = new DefaultAlephSessionFactory(configuration,
            Collections.singletonList(address), "root", "nebula", "example");
             AlephSession session = factory.openSession()) {
            final PersonMapper people = session.mapper(PersonMapper.class);
            final KnowsMapper knows = session.mapper(KnowsMapper.class);
            people.save(Arrays.asList(Person.of("alice", "Alice"), Person.of("bob", "Bob")));
            knows.save(Knows.of("alice", "bob", 2020));

            System.out.println("Vertices: " + people.selectByIds(Arrays.asList("alice", "bob")));
            // This edge exists only to carry the key (source, destination and rank 0); since is
            // left null.
            System.out.println("Edge: " + knows.selectById(Knows.of("alice", "bob", null)));
            // Walks outgoing Knows edges from the start vertex and yields the name of each vertex
            // reached, which comes from the column mapped to Person::getName.
            System.out.println("Traversal: " + session.selectMaps(AlephWrappers.traversal("alice")
                .outE(Knows.class).inV(T.select(Person::getName)).render()));
            final Model.P path = session.selectPath(AlephWrappers.shortestPath("alice", "bob").outE(Knows.class).render());
            System.out.println("Shortest path: " + path.vertices() + " over " + path.edges());
        }
    }
}
