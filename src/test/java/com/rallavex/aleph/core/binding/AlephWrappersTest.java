/*
 * Checks the exact nGQL text AlephWrappers renders for inserts, deletes, fetches, updates,
 * traversals and path searches, without a graph server. Each test builds a statement from the User
 * and Follow models or from raw names and compares the full string, so any change in spacing,
 * quoting, clause order or property naming fails a test.
 */
package com.rallavex.aleph.core.binding;

import com.rallavex.aleph.core.Follow;
import com.rallavex.aleph.core.User;
import com.rallavex.aleph.core.condition.common.P;
import com.rallavex.aleph.core.condition.common.T;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AlephWrappersTest {

    @BeforeAll
    static void configure() {
        // The instance is not kept; the tests rely only on what constructing it does.
        new Configuration();
    }

    @Test
    void savesVerticesAndEdges() {
        // A null property renders as NULL, and the vertex ids are quoted through the String
        // handler.
        assertEquals("INSERT VERTEX user(name, age, nick_name) VALUES \"u1\":(\"Tom\", 30, \"tom\"), \"u2\":(\"Ann\", 25, NULL)",
            AlephWrappers.saveV("user", User.of("u1", "Tom", 30, "tom"), User.of("u2", "Ann", 25, null)));
        assertEquals("INSERT EDGE follow(degree) VALUES \"u1\"->\"u2\"@1:(90)",
            AlephWrappers.saveE("follow", Follow.of("u1", "u2", 1, 90)));
    }

    @Test
    void deletesVerticesAndEdges() {
        assertEquals("DELETE VERTEX \"u1\", \"u2\" WITH EDGE", AlephWrappers.deleteV("user", "u1", "u2"));
        // Passing false leaves out WITH EDGE, and a Long id renders bare; the varargs form above
        // includes WITH EDGE.
        assertEquals("DELETE VERTEX 7", AlephWrappers.deleteV("user", Collections.singletonList(7L), false));
        assertEquals("DELETE EDGE follow \"u1\"->\"u2\"@1", AlephWrappers.deleteE("follow", Follow.of("u1", "u2", 1, 90)));
    }

    @Test
    void fetchesWithSelectionGroupOrderAndLimit() {
        // A limit alone renders with offset 0, as LIMIT 0, 10.
        assertEquals("FETCH PROP ON user \"u1\" YIELD properties(vertex).name AS name | ORDER BY $-.name ASC | LIMIT 0, 10",
            AlephWrappers.fetchV(User.class, "u1").select(User::getName).orderByAsc(User::getName).limit(10).render());
        assertEquals("FETCH PROP ON user \"u1\", \"u2\" YIELD properties(vertex).age AS age | GROUP BY $-.age YIELD $-.age AS age, count(*) AS total",
            AlephWrappers.fetchV(User.class, "u1", "u2").select(User::getAge).groupBy(User::getAge).count("total").render());
        assertEquals("FETCH PROP ON follow \"u1\"->\"u2\"@1 YIELD edge AS e",
            AlephWrappers.fetchE(Follow.class, Follow.of("u1", "u2", 1, 90)).render());
    }

    @Test
    void updatesEachIdWithSetAndWhen() {
        // Two ids give two UPDATE statements joined by "; ", each with the same SET and WHEN.
        assertEquals("UPDATE VERTEX ON user \"u1\" SET age = 31 WHEN name == \"Tom\"; UPDATE VERTEX ON user \"u2\" SET age = 31 WHEN name == \"Tom\"",
            AlephWrappers.updateV(User.class, "u1", "u2").set(User::getAge, 31).eq(User::getName, "Tom").render());
        assertEquals("UPDATE EDGE ON follow \"u1\"->\"u2\"@1 SET degree = 95",
            AlephWrappers.updateE(Follow.class, Follow.of("u1", "u2", 1, 90)).set(Follow::getDegree, 95).render());
    }

    @Test
    void traversesTwoHopsEachWithItsOwnConditions() {
        final com.rallavex.aleph.core.condition.Traversal traversal = AlephWrappers.traversal("u1")
            .outE(Follow.class).E(P.gt(Follow::getDegree, 80))
            .inE(2, Follow.class).inV(T.select(User::getName));
        final String expected = "GO 0 TO 1 STEPS FROM \"u1\" OVER follow WHERE properties(edge).degree > 80 YIELD id($$) AS id"
            + " | GO 0 TO 2 STEPS FROM $-.id OVER follow REVERSELY YIELD properties($$).name AS name";
        assertEquals(expected, traversal.render());
        // Rendering a second time must give the same text, so render leaves the traversal's state
        // unchanged.
        assertEquals(expected, traversal.render());
        assertEquals("GO 0 TO 1 STEPS FROM \"u1\" OVER follow BIDIRECT YIELD edge AS e | LIMIT 0, 3",
            AlephWrappers.traversal(Arrays.asList("u1")).bothE(Follow.class).E(T.it()).limit(3).render());
    }

    @Test
    void findsPaths() {
        assertEquals("FIND ALL PATH FROM \"a\" TO \"b\" OVER follow UPTO 3 STEPS YIELD path AS p | LIMIT 5",
            AlephWrappers.path("a", "b").outE(3, Follow.class).limit(5).render());
        assertEquals("FIND SHORTEST PATH FROM \"a\" TO \"b\" OVER follow REVERSELY YIELD path AS p | ORDER BY $-.p DESC",
            AlephWrappers.shortestPath("a", "b").inE("follow").orderByDesc().render());
        assertEquals("FIND ALL PATH FROM \"a\" TO \"b\" OVER follow YIELD path AS p | ORDER BY $-.p ASC",
            AlephWrappers.path("a", "b").outE("follow").orderByAsc("p").render());
    }

    @Test
    void rendersEveryPredicateOperatorChainAndSelectionAlias() {
        // P.eq(false, "skipped", 0) is expected to vanish from the output, and the or/xor chain to
        // render as one parenthesized group.
        final String rendered = AlephWrappers.traversal("u1").outE("follow")
            .E(P.ne("a", 1), P.le("b", 2), P.ge("c", 3), P.lt("d", 4), P.eq(false, "skipped", 0),
                P.in("e", Arrays.asList(1, 2)), P.notIn("f", Collections.singleton("x")), P.isNull("g"), P.notNull("h"),
                P.contains("i", "x"), P.startsWith("j", "x"), P.notStartsWith("k", "x"), P.endsWith("l", "x"),
                P.notEndsWith("m", "x"), P.eq("n", 1).or(P.eq("n", 2)).xor(P.eq("n", 3)))
            .inV(T.selectAs(User::getNickName, "nick"), T.select("age")).render();
        assertEquals("GO 0 TO 1 STEPS FROM \"u1\" OVER follow WHERE properties(edge).a != 1 AND properties(edge).b <= 2"
            + " AND properties(edge).c >= 3 AND properties(edge).d < 4 AND properties(edge).e IN [1, 2]"
            + " AND properties(edge).f NOT IN [\"x\"] AND properties(edge).g IS NULL AND properties(edge).h IS NOT NULL"
            + " AND properties(edge).i CONTAINS \"x\" AND properties(edge).j STARTS WITH \"x\""
            + " AND properties(edge).k NOT STARTS WITH \"x\" AND properties(edge).l ENDS WITH \"x\""
            + " AND properties(edge).m NOT ENDS WITH \"x\""
            + " AND (properties(edge).n == 1 OR properties(edge).n == 2 XOR properties(edge).n == 3)"
            + " YIELD properties($$).nick_name AS nick, properties($$).age AS age", rendered);
    }

    @Test
    void escapesQuotesAndBackslashesInStringLiterals() {
        // Both the id and the value pass through quote, so embedded quotes and backslashes come
        // out escaped.
        assertEquals("UPDATE VERTEX ON user \"u\\\"1\" SET name = \"say \\\"hi\\\" \\\\ bye\"",
            AlephWrappers.updateV("user", "u\"1").set("name", "say \"hi\" \\ bye").render());
    }
}
