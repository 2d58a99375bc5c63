/*
 * Runs UserMapper, FollowMapper and the session's select, save and execute methods against one
 * in-memory graph server opened for the whole class. start registers the mappers on a
 * Configuration, builds a session factory pointed at the server's address and opens a single
 * session that every test shares. stop closes session, factory and server in the reverse order.
 * Because the graph lives as long as the class, rows saved by one test remain for the others.
 * Queries are built with AlephWrappers and either passed to a mapper or rendered to text for the
 * session's methods.
 */
package com.rallavex.aleph.core.session;

import com.rallavex.aleph.core.Follow;
import com.rallavex.aleph.core.FollowMapper;
import com.rallavex.aleph.core.User;
import com.rallavex.aleph.core.UserMapper;
import com.rallavex.aleph.core.binding.AlephWrappers;
import com.rallavex.aleph.core.binding.Configuration;
import com.rallavex.aleph.core.condition.common.P;
import com.rallavex.aleph.core.condition.common.T;
import com.rallavex.aleph.core.exception.AlephBindingException;
import com.rallavex.aleph.core.exception.AlephExecutionException;
import com.rallavex.aleph.core.mapper.Mapper;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.mapper.VMapper;
import com.rallavex.aleph.stub.StandInGraphServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The mapper methods and session selects, end to end against the stand-in graph server. Each test
 * works on vertex ids of its own.
 */
class DefaultAlephSessionTest {

    /**
     * Shared by all tests and set only in start.
     */
    static StandInGraphServer server;
    static DefaultAlephSessionFactory factory;
    static AlephSession session;

    @BeforeAll
    static void start() throws Exception {
        server = new StandInGraphServer(0);
        final Configuration configuration = new Configuration();
        configuration.addMapper(UserMapper.class);
        configuration.addMapper(FollowMapper.class);
        // A mapper must be added here before session.mapper can return it; NeverAdded, which is
        // never added, makes session.mapper throw.
        configuration.addMapper(VoidUserMapper.class);
        factory = new DefaultAlephSessionFactory(configuration, Collections.singletonList("127.0.0.1:" + server.port()), "root", "nebula", "test");
        session = factory.openSession();
    }

    @AfterAll
    static void stop() {
        session.close();
        factory.close();
        server.close();
    }

    /**
     * A void selectById with an extra argument; the round-trip test calls it after v1 is deleted.
     */
    interface VoidUserMapper extends VMapper<User, String> {
        void selectById(String id, String reason);
    }

    /**
     * Sorting makes the assertions independent of the order in which selectByIds returns users.
     */
    private static List<String> names(List<User> users) {
        return users.stream().map(User::getName).sorted().collect(Collectors.toList());
    }

    @Test
    void vertexMapperRoundTrip() {
        final UserMapper users = session.mapper(UserMapper.class);
        assertTrue(users.save(User.of("v1", "Tom", 30, "tom")));
        assertTrue(users.save(Arrays.asList(User.of("v2", "Ann", 25, null), User.of("v3", "Bob", 41, "b"))));

        final User tom = users.selectById("v1");
        assertEquals("v1", tom.id());
        assertEquals("user", tom.label());
        assertEquals(Integer.valueOf(30), tom.getAge());
        assertEquals("tom", tom.getNickName());
        assertEquals(Arrays.asList("Ann", "Bob"), names(users.selectByIds(Arrays.asList("v2", "v3"))));

        assertTrue(users.deleteById("v1", false));
        assertNull(users.selectById("v1"));
        assertTrue(users.deleteByIds(Arrays.asList("v2", "v3")));
        assertTrue(users.selectByIds(Arrays.asList("v2", "v3")).isEmpty());

        // null and empty arguments get AlephDialect's defaults without reaching the server
        assertTrue(users.save((User) null));
        assertNull(users.selectById(null));
        assertTrue(users.selectByIds(Collections.emptyList()).isEmpty());
        assertEquals(Optional.empty(), users.selectOne(null));
        // a void method whose dialect answers null returns normally
        session.mapper(VoidUserMapper.class).selectById("v1", "deleted");
    }

    @Test
    void edgeMapperRoundTrip() {
        final FollowMapper follows = session.mapper(FollowMapper.class);
        assertTrue(follows.save(Follow.of("e1", "e2", 1, 90)));
        assertTrue(follows.save(Arrays.asList(Follow.of("e2", "e3", 0, 70), Follow.of("e1", "e3", 2, 10))));

        // An edge is looked up by src, dst and rank alone, so the degree in the key object can be
        // null. The fetched edge's id() is that rank as a Long.
        final Follow follow = follows.selectById(Follow.of("e1", "e2", 1, null));
        assertEquals("e1", follow.src());
        assertEquals("e2", follow.dst());
        assertEquals(1L, follow.id());
        assertEquals("follow", follow.label());
        assertEquals(Integer.valueOf(90), follow.getDegree());
        assertEquals(2, follows.selectByIds(Arrays.asList(Follow.of("e2", "e3", 0, null), Follow.of("e1", "e3", 2, null))).size());

        assertTrue(follows.deleteById(Follow.of("e1", "e2", 1, null)));
        assertNull(follows.selectById(Follow.of("e1", "e2", 1, null)));
        assertTrue(follows.deleteByIds(Arrays.asList(Follow.of("e2", "e3", 0, null), Follow.of("e1", "e3", 2, null))));
        // Asking for one of the deleted keys gives an empty list rather than an error.
        assertTrue(follows.selectByIds(Collections.singletonList(Follow.of("e1", "e3", 2, null))).isEmpty());
    }

    @Test
    void selectOneAndListWithQueries() {
        final UserMapper users = session.mapper(UserMapper.class);
        users.save(Arrays.asList(User.of("q1", "Tom", 30, "tom"), User.of("q2", "Ann", 25, "ann"), User.of("q3", "Bob", 41, "bob")));
        session.mapper(FollowMapper.class).save(Arrays.asList(Follow.of("q1", "q2", 0, 90), Follow.of("q1", "q3", 0, 50)));

        // Only name and age are selected, so the returned user's id stays null.
        final User ann = users.selectOne(AlephWrappers.fetchV(User.class, "q2").select(User::getName, User::getAge)).get();
        assertEquals("Ann", ann.getName());
        assertEquals(Integer.valueOf(25), ann.getAge());
        assertNull(ann.id());

        assertEquals(Arrays.asList("Tom", "Bob"), users.selectList(AlephWrappers.fetchV(User.class, "q1", "q3")
            .select(User::getName).orderByDesc(User::getName)).stream().map(User::getName).collect(Collectors.toList()));

        // The outgoing follow edges from q1 have degree 90 and 50, so only the first passes gt 80.
        // inV then gives the user at its far end, q2, with the properties that were not selected
        // away, such as the nickname.
        final List<User> followed = users.selectList(AlephWrappers.traversal("q1").outE(Follow.class)
            .E(P.gt(Follow::getDegree, 80)).inV(T.it()));
        assertEquals(1, followed.size());
        assertEquals("q2", followed.get(0).id());
        assertEquals("ann", followed.get(0).getNickName());
    }

    @Test
    void updateThroughTheMapper() {
        final UserMapper users = session.mapper(UserMapper.class);
        users.save(User.of("u1", "Tom", 30, "tom"));
        assertTrue(users.update(AlephWrappers.updateV(User.class, "u1").set(User::getAge, 31).eq(User::getName, "Tom")));
        assertEquals(Integer.valueOf(31), users.selectById("u1").getAge());
        // A false eq condition leaves the age at 31, but the update still reports true.
        assertTrue(users.update(AlephWrappers.updateV(User.class, "u1").set(User::getAge, 99).eq(User::getName, "Ann")));
        assertEquals(Integer.valueOf(31), users.selectById("u1").getAge());
        // For a missing vertex the mapper answers false, while the same statement run through
        // session.execute in the failure test throws an AlephExecutionException mentioning not
        // found.
        assertFalse(users.update(AlephWrappers.updateV(User.class, "nobody").set(User::getAge, 1)));
    }

    @Test
    void selectsVerticesEdgesAndPaths() {
        session.save(AlephWrappers.saveV("user", User.of("p1", "A", 1, null), User.of("p2", "B", 2, null), User.of("p3", "C", 3, null)));
        session.save(AlephWrappers.saveE("follow", Follow.of("p1", "p2", 0, 5), Follow.of("p2", "p3", 0, 6)));

        final Model.V<String> vertex = session.selectVertex(AlephWrappers.fetchV(User.class, "p1").render());
        assertEquals("p1", vertex.id());
        assertEquals("A", vertex.get("name"));
        assertEquals(2, session.selectVertexList(AlephWrappers.fetchV(User.class, "p1", "p2").render()).size());

        // fetchE takes a key edge whose degree is null, as FollowMapper's selectById does.
        final Model.E<Long, String, String> edge = session.selectEdge(AlephWrappers.fetchE(Follow.class, Follow.of("p2", "p3", 0, null)).render());
        assertEquals("p2", edge.src());
        // Integer properties read through selectEdge come back as Long, so 6 is compared as 6L.
        assertEquals(6L, (Long) edge.get("degree"));
        // Following follow edges out of p1 for up to two steps yields the edges of both steps, p1
        // to p2 and p2 to p3, so their dst values are p2 and p3.
        assertEquals(Arrays.asList("p2", "p3"), session.selectEdgeList(AlephWrappers.traversal("p1").outE(2, Follow.class).E(T.it()).render())
            .stream().map(Model.E::dst).collect(Collectors.toList()));

        // p1 to p3 takes two edges, so the path has three vertices and its second edge starts at
        // p2.
        final Model.P path = session.selectPath(AlephWrappers.shortestPath("p1", "p3").outE(Follow.class).render());
        assertEquals(Arrays.asList("p1", "p2", "p3"), path.vertices().stream().map(Model.V::id).collect(Collectors.toList()));
        assertEquals("p2", path.edges().get(1).src());
        // Going against follow edges from p3 reaches p1 only through p2, within the two-step
        // limit, so exactly one path is found.
        assertEquals(1, session.selectPathList(AlephWrappers.path("p3", "p1").inE(2, Follow.class).render()).size());
    }

    @Test
    void selectsObjectsAndMaps() {
        session.save(AlephWrappers.saveV("user", User.of("m1", "A", 7, null), User.of("m2", "B", 7, null), User.of("m3", "C", 9, null)));
        // Grouping m1, m2 and m3 by age with a count named total gives two rows in ascending age:
        // 7 with total 2, then 9 with total 1.
        final String ages = AlephWrappers.fetchV(User.class, "m1", "m2", "m3").select(User::getAge).groupBy(User::getAge)
            .count("total").orderByAsc(User::getAge).render();

        // selectObject takes the first column of the first row and selectObjectList the first
        // column of every row. selectMap gives the first row keyed by column name, and selectMaps
        // gives every row.
        assertEquals(7L, (Long) session.selectObject(ages));
        assertEquals(Arrays.asList(7L, 9L), session.selectObjectList(ages));
        final Map<String, Object> first = session.selectMap(ages);
        assertEquals(7L, first.get("age"));
        assertEquals(2L, first.get("total"));
        assertEquals(1L, session.selectMaps(ages).get(1).get("total"));
    }

    interface NeverAdded extends Mapper<User, String> {
    }

    @Test
    void failsOnUnknownMappersAndServerErrors() {
        assertThrows(AlephBindingException.class, () -> session.mapper(NeverAdded.class));
        final AlephExecutionException error = assertThrows(AlephExecutionException.class,
            () -> session.execute(AlephWrappers.updateV(User.class, "nobody").set(User::getAge, 1).render()));
        assertTrue(error.getMessage().contains("not found"), error.getMessage());
        // FETCH user is not a complete statement, so the server's rejection reaches the caller as
        // an AlephExecutionException.
        assertThrows(AlephExecutionException.class, () -> session.selectList("FETCH user", User.class));
        // Deleting a vertex that does not exist still reports success.
        assertTrue(session.execute(AlephWrappers.deleteV("user", "nobody")));
    }
}
