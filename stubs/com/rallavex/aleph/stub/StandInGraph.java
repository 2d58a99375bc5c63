/*
 * Stand-in for NebulaGraph's graph server, for this project's tests and example only; not part of
 * the library. It keeps one graph in memory and executes the nGQL statements that the templates of
 * META-INF/dialect-render.properties emit, and no others.
 */
package com.rallavex.aleph.stub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The in-memory graph: vertices by vid with their tags' properties, edges by type, src, dst and
 * rank with their properties. {@link #execute(String)} parses a whole text, then runs it.
 */
final class StandInGraph {

    /**
     * A statement that cannot be parsed ({@code syntax}), or one that fails as it runs.
     */
    static final class GraphException extends RuntimeException {
        final boolean syntax;

        GraphException(boolean syntax, String message) {
            super(message);
            this.syntax = syntax;
        }
    }

    static final class Vertex {
        final Object vid;
        final Map<String, Map<String, Object>> tags = new LinkedHashMap<>();

        Vertex(Object vid) {
            this.vid = vid;
        }

        Map<String, Object> properties() {
            final Map<String, Object> properties = new LinkedHashMap<>();
            tags.values().forEach(properties::putAll);
            return properties;
        }
    }

    static final class Edge {
        final String type;
        final Object src;
        final Object dst;
        final long rank;
        final Map<String, Object> props;

        Edge(String type, Object src, Object dst, long rank, Map<String, Object> props) {
            this.type = type;
            this.src = src;
            this.dst = dst;
            this.rank = rank;
            this.props = props;
        }
    }

    /**
     * One hop of a path: the edge, whether it was walked from its src to its dst, and the vertex
     * reached.
     */
    static final class Step {
        final Edge edge;
        final boolean forward;
        final Vertex dst;

        Step(Edge edge, boolean forward, Vertex dst) {
            this.edge = edge;
            this.forward = forward;
            this.dst = dst;
        }
    }

    static final class Path {
        final Vertex src;
        final List<Step> steps;

        Path(Vertex src, List<Step> steps) {
            this.src = src;
            this.steps = steps;
        }
    }

    static final class Result {
        final List<String> columns;
        final List<List<Object>> rows;

        Result(List<String> columns, List<List<Object>> rows) {
            this.columns = columns;
            this.rows = rows;
        }
    }

    /**
     * What an expression reads: the input row ($-), the vertex or edge a FETCH reads, the source
     * ($^), destination ($$) and edge of a GO step, a path, or the properties an UPDATE changes.
     */
    static final class Ctx {
        Map<String, Object> input = Collections.emptyMap();
        Vertex vertex;
        Edge edge;
        Vertex src;
        Vertex dst;
        Path path;
        Map<String, Object> bare;
    }

    interface Expr {
        Object eval(Ctx ctx);
    }

    /**
     * count, sum, avg, max or min over the rows of a group.
     */
    static final class Aggregate implements Expr {
        final String function;
        final Expr argument;

        Aggregate(String function, Expr argument) {
            this.function = function;
            this.argument = argument;
        }

        @Override
        public Object eval(Ctx ctx) {
            throw new GraphException(false, "Aggregate " + function + " out of GROUP BY or YIELD");
        }

        Object over(List<Ctx> group) {
            final List<Object> values = new ArrayList<>();
            for (Ctx ctx : group) {
                final Object value = argument == null ? Boolean.TRUE : argument.eval(ctx);
                if (value != null) {
                    values.add(value);
                }
            }
            switch (function) {
                case "count":
                    return (long) values.size();
                case "sum":
                case "avg":
                    boolean integral = true;
                    double sum = 0;
                    for (Object value : values) {
                        integral &= value instanceof Long;
                        sum += number(value).doubleValue();
                    }
                    if (function.equals("avg")) {
                        return values.isEmpty() ? null : sum / values.size();
                    }
                    return integral ? (Object) (long) sum : (Object) sum;
                default:
                    Object best = null;
                    for (Object value : values) {
                        final int order = best == null ? 0 : order(value, best);
                        if (best == null || (function.equals("max") ? order > 0 : order < 0)) {
                            best = value;
                        }
                    }
                    return best;
            }
        }
    }

    static final class Item {
        final Expr expr;
        final String name;

        Item(Expr expr, String name) {
            this.expr = expr;
            this.name = name;
        }
    }

    private final Map<Object, Vertex> vertices = new LinkedHashMap<>();
    private final Map<List<Object>, Edge> edges = new LinkedHashMap<>();

    /**
     * Runs every statement of the text, separated by ';', and answers the last one's result.
     */
    synchronized Result execute(String text) {
        final List<Function<Result, Result>> sentences = new Parser(text).sentences();
        Result result = empty();
        for (Function<Result, Result> sentence : sentences) {
            result = sentence.apply(null);
        }
        return result;
    }

    private static Result empty() {
        return new Result(Collections.emptyList(), Collections.emptyList());
    }

    private Vertex vertexOrEmpty(Object vid) {
        final Vertex vertex = vertices.get(vid);
        return vertex != null ? vertex : new Vertex(vid);
    }

    // ------------------------------------------------------------------ values

    static Number number(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        throw new GraphException(false, "Not a number: " + value);
    }

    /**
     * Compares two values of comparable kinds; null when they cannot be compared.
     */
    static Integer compare(Object left, Object right) {
        if (left == null || right == null) {
            return null;
        }
        if (left instanceof Number && right instanceof Number) {
            return Double.compare(((Number) left).doubleValue(), ((Number) right).doubleValue());
        }
        if (left instanceof Comparable && left.getClass() == right.getClass()) {
            @SuppressWarnings("unchecked") final int order = ((Comparable<Object>) left).compareTo(right);
            return order;
        }
        return null;
    }

    /**
     * A total order for ORDER BY, max and min: nulls first, then comparable values, then paths by
     * length, then the rest by their text.
     */
    static int order(Object left, Object right) {
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        final Integer order = compare(left, right);
        if (order != null) {
            return order;
        }
        if (left instanceof Path && right instanceof Path) {
            return Integer.compare(((Path) left).steps.size(), ((Path) right).steps.size());
        }
        return String.valueOf(left).compareTo(String.valueOf(right));
    }

    static boolean same(Object left, Object right) {
        final Integer order = left instanceof Number && right instanceof Number ? compare(left, right) : null;
        return order != null ? order == 0 : Objects.equals(left, right);
    }

    // ------------------------------------------------------------------ parsing

    private static final class Token {
        final char kind; // i identifier, n number, s string, p punctuation, e end
        final String text;
        final Object value;
        final int start;
        final int end;

        Token(char kind, String text, Object value, int start, int end) {
            this.kind = kind;
            this.text = text;
            this.value = value;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * No binary arithmetic, backtick-quoted names or $var variables can be tokenized or parsed
     * from this list, so they fail with a syntax error here, though nGQL supports all three. The
     * minus sign acts only as a unary sign.
     */
    private static final List<String> SYMBOLS = Arrays.asList(
        "->", "==", "!=", "<=", ">=", "$$", "$^", "$-", "(", ")", "[", "]", "{", "}", ",", ":", ";", "|", ".", "@", "<", ">", "=", "*", "-");

    private static List<Token> tokenize(String text) {
        final List<Token> tokens = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            final char c = text.charAt(i);
            final int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (Character.isLetter(c) || c == '_') {
                while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) {
                    i++;
                }
                tokens.add(new Token('i', text.substring(start, i), null, start, i));
            } else if (Character.isDigit(c)) {
                while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'
                    || text.charAt(i) == 'E' || text.charAt(i) == 'e'
                    || ((text.charAt(i) == '-' || text.charAt(i) == '+') && Character.toLowerCase(text.charAt(i - 1)) == 'e'))) {
                    i++;
                }
                final String number = text.substring(start, i);
                final boolean integral = number.chars().allMatch(Character::isDigit);
                try {
                    tokens.add(new Token('n', number, integral ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number), start, i));
                } catch (NumberFormatException e) {
                    throw new GraphException(true, "SyntaxError: bad number `" + number + "'");
                }
            } else if (c == '"' || c == '\'') {
                final StringBuilder value = new StringBuilder();
                i++;
                while (i < text.length() && text.charAt(i) != c) {
                    char next = text.charAt(i++);
                    if (next == '\\' && i < text.length()) {
                        next = text.charAt(i++);
                        next = next == 'n' ? '\n' : next == 'r' ? '\r' : next == 't' ? '\t' : next;
                    }
                    value.append(next);
                }
                if (i >= text.length()) {
                    throw new GraphException(true, "SyntaxError: unterminated string near `" + text.substring(start) + "'");
                }
                i++;
                tokens.add(new Token('s', text.substring(start, i), value.toString(), start, i));
            } else {
                final int at = i;
                final String symbol = SYMBOLS.stream().filter(s -> text.startsWith(s, at)).findFirst()
                    .orElseThrow(() -> new GraphException(true, "SyntaxError: unexpected `" + c + "' at " + at));
                i += symbol.length();
                tokens.add(new Token('p', symbol, null, start, i));
            }
        }
        tokens.add(new Token('e', "<end>", null, text.length(), text.length()));
        return tokens;
    }

    /**
     * Parses a text into runnable statements; a statement is a function of its pipe input.
     */
    private final class Parser {
        final String text;
        final List<Token> tokens;
        int pos;

        Parser(String text) {
            this.text = text;
            this.tokens = tokenize(text);
        }

        Token peek() {
            return tokens.get(pos);
        }

        Token next() {
            return tokens.get(pos++);
        }

        boolean at(String word) {
            final Token token = peek();
            return token.kind == 'p' ? token.text.equals(word) : token.kind == 'i' && token.text.equalsIgnoreCase(word);
        }

        boolean accept(String word) {
            if (at(word)) {
                pos++;
                return true;
            }
            return false;
        }

        void expect(String word) {
            if (!accept(word)) {
                throw error("`" + word + "'");
            }
        }

        GraphException error(String expected) {
            final Token token = peek();
            return new GraphException(true, "SyntaxError: expected " + expected + " near `" + token.text + "' at " + token.start);
        }

        String name() {
            final Token token = next();
            if (token.kind != 'i') {
                pos--;
                throw error("a name");
            }
            return token.text;
        }

        long integer() {
            final Token token = next();
            if (token.kind != 'n' || !(token.value instanceof Long)) {
                pos--;
                throw error("an integer");
            }
            return (Long) token.value;
        }

        List<Function<Result, Result>> sentences() {
            final List<Function<Result, Result>> sentences = new ArrayList<>();
            do {
                if (peek().kind == 'e' || at(";")) {
                    continue;
                }
                Function<Result, Result> sentence = clause(true);
                while (accept("|")) {
                    sentence = sentence.andThen(clause(false));
                }
                sentences.add(sentence);
            } while (accept(";"));
            if (peek().kind != 'e') {
                throw error("end of statement");
            }
            return sentences;
        }

        Function<Result, Result> clause(boolean first) {
            // Any space name is accepted and ignored, and one graph serves every space.
            // NebulaGraph switches to the named space and fails on one that does not exist.
            if (first && accept("USE")) {
                name();
                return input -> empty();
            }
            if (first && accept("INSERT")) {
                return insert();
            }
            if (first && accept("DELETE")) {
                return delete();
            }
            if (first && accept("UPDATE")) {
                return update();
            }
            if (first && accept("FETCH")) {
                return fetch();
            }
            if (first && accept("FIND")) {
                return findPath();
            }
            if (accept("GO")) {
                return go(first);
            }
            if (accept("YIELD")) {
                final List<Item> items = items();
                return input -> group(input == null ? new Result(Collections.emptyList(), Collections.singletonList(Collections.emptyList())) : input,
                    items.stream().anyMatch(item -> item.expr instanceof Aggregate) ? Collections.emptyList() : null, items);
            }
            if (!first && accept("GROUP")) {
                expect("BY");
                final List<Expr> keys = new ArrayList<>();
                do {
                    keys.add(expr());
                } while (accept(","));
                expect("YIELD");
                final List<Item> items = items();
                return input -> group(input, keys, items);
            }
            if (!first && accept("ORDER")) {
                expect("BY");
                final List<Expr> keys = new ArrayList<>();
                final List<Boolean> ascending = new ArrayList<>();
                do {
                    keys.add(expr());
                    ascending.add(!accept("DESC"));
                    accept("ASC");
                } while (accept(","));
                return input -> orderBy(input, keys, ascending);
            }
            if (!first && accept("LIMIT")) {
                long skip = 0;
                long take = integer();
                if (accept(",")) {
                    skip = take;
                    take = integer();
                }
                final long offset = skip;
                final long count = take;
                return input -> new Result(input.columns, input.rows.subList(
                    (int) Math.min(offset, input.rows.size()), (int) Math.min(offset + count, input.rows.size())));
            }
            throw error("a statement");
        }

        List<Item> items() {
            final List<Item> items = new ArrayList<>();
            do {
                final int start = peek().start;
                final Expr expr = expr();
                final String name = accept("AS") ? name() : text.substring(start, tokens.get(pos - 1).end);
                items.add(new Item(expr, name));
            } while (accept(","));
            return items;
        }

        List<Object> values() {
            final List<Object> values = new ArrayList<>();
            do {
                values.add(expr().eval(new Ctx()));
            } while (accept(","));
            return values;
        }

        List<String> names() {
            final List<String> names = new ArrayList<>();
            expect("(");
            if (!at(")")) {
                do {
                    names.add(name());
                } while (accept(","));
            }
            expect(")");
            return names;
        }

        Map<String, Object> properties(List<String> names) {
            expect(":");
            expect("(");
            final List<Object> values = at(")") ? Collections.emptyList() : values();
            expect(")");
            if (values.size() != names.size()) {
                throw new GraphException(false, "Column count doesn't match value count.");
            }
            final Map<String, Object> properties = new LinkedHashMap<>();
            for (int i = 0; i < names.size(); i++) {
                properties.put(names.get(i), values.get(i));
            }
            return properties;
        }

        /**
         * src->dst[@rank], as a key of the edge map once the type is put in front.
         */
        List<Object> edgeKey(String type) {
            final Object src = primary().eval(new Ctx());
            expect("->");
            final Object dst = primary().eval(new Ctx());
            final long rank = accept("@") ? number(primary().eval(new Ctx())).longValue() : 0L;
            return Arrays.asList(type, src, dst, rank);
        }

        List<List<Object>> edgeKeys(String type) {
            final List<List<Object>> keys = new ArrayList<>();
            do {
                keys.add(edgeKey(type));
            } while (accept(","));
            return keys;
        }

        Function<Result, Result> insert() {
            final boolean vertex = accept("VERTEX");
            if (!vertex) {
                expect("EDGE");
            }
            // IF NOT EXISTS is parsed but ignored, so the insert overwrites an existing vertex tag
            // or edge. In NebulaGraph the clause leaves an existing one unchanged.
            if (accept("IF")) {
                expect("NOT");
                expect("EXISTS");
            }
            // Labels and property names need no schema here, and values are stored with whatever
            // types they have. NebulaGraph rejects a tag or edge type that was never created and
            // values that do not fit its declared types.
            final String label = name();
            final List<String> names = names();
            expect("VALUES");
            final Map<Object, Map<String, Object>> rows = new LinkedHashMap<>();
            do {
                final Object key = vertex ? primary().eval(new Ctx()) : edgeKey(label);
                rows.put(key, properties(names));
            } while (accept(","));
            return input -> {
                rows.forEach((key, properties) -> {
                    if (vertex) {
                        vertices.computeIfAbsent(key, Vertex::new).tags.put(label, new LinkedHashMap<>(properties));
                    } else {
                        final List<?> edgeKey = (List<?>) key;
                        edges.put(new ArrayList<>(edgeKey), new Edge(label, edgeKey.get(1), edgeKey.get(2), (Long) edgeKey.get(3), new LinkedHashMap<>(properties)));
                    }
                });
                return empty();
            };
        }

        Function<Result, Result> delete() {
            if (accept("VERTEX")) {
                final List<Object> vids = values();
                final boolean withEdge = accept("WITH");
                if (withEdge) {
                    expect("EDGE");
                }
                return input -> {
                    vids.forEach(vertices::remove);
                    if (withEdge) {
                        edges.values().removeIf(edge -> vids.stream().anyMatch(vid -> same(vid, edge.src) || same(vid, edge.dst)));
                    }
                    return empty();
                };
            }
            expect("EDGE");
            final List<List<Object>> keys = edgeKeys(name());
            return input -> {
                keys.forEach(edges::remove);
                return empty();
            };
        }

        Function<Result, Result> update() {
            final boolean vertex = accept("VERTEX");
            if (!vertex) {
                expect("EDGE");
            }
            expect("ON");
            final String label = name();
            final Object key = vertex ? primary().eval(new Ctx()) : edgeKey(label);
            expect("SET");
            final Map<String, Expr> assignments = new LinkedHashMap<>();
            do {
                final String property = name();
                expect("=");
                assignments.put(property, expr());
            } while (accept(","));
            final Expr when = accept("WHEN") ? expr() : null;
            return input -> {
                final Map<String, Object> properties;
                if (vertex) {
                    final Vertex found = vertices.get(key);
                    properties = found == null ? null : found.tags.get(label);
                } else {
                    final Edge found = edges.get(key);
                    properties = found == null ? null : found.props;
                }
                if (properties == null) {
                    throw new GraphException(false, "Storage Error: Vertex or edge not found: " + label + " " + key);
                }
                final Ctx ctx = new Ctx();
                ctx.bare = properties;
                if (when == null || Boolean.TRUE.equals(when.eval(ctx))) {
                    final Map<String, Object> changed = new LinkedHashMap<>();
                    assignments.forEach((property, expr) -> changed.put(property, expr.eval(ctx)));
                    properties.putAll(changed);
                }
                return empty();
            };
        }

        Function<Result, Result> fetch() {
            expect("PROP");
            expect("ON");
            // Only one tag or edge type name is read after ON. NebulaGraph also takes several
            // names or *, which fail here.
            final String label = name();
            final boolean edge = peek().kind != 'e' && tokens.get(pos + 1).text.equals("->");
            final List<List<Object>> keys = edge ? edgeKeys(label) : null;
            final List<Object> vids = edge ? null : values();
            expect("YIELD");
            final List<Item> items = items();
            return input -> {
                final List<Ctx> rows = new ArrayList<>();
                if (edge) {
                    keys.stream().map(edges::get).filter(Objects::nonNull).forEach(found -> {
                        final Ctx ctx = new Ctx();
                        ctx.edge = found;
                        rows.add(ctx);
                    });
                } else {
                    vids.stream().map(vertices::get).filter(found -> found != null && found.tags.containsKey(label)).forEach(found -> {
                        final Ctx ctx = new Ctx();
                        ctx.vertex = found;
                        rows.add(ctx);
                    });
                }
                return project(rows, items);
            };
        }

        List<String> over() {
            expect("OVER");
            final List<String> types = new ArrayList<>();
            if (accept("*")) {
                return null;
            }
            do {
                types.add(name());
            } while (accept(","));
            return types;
        }

        /**
         * 0 for out, 1 for REVERSELY, 2 for BIDIRECT.
         */
        int direction() {
            return accept("REVERSELY") ? 1 : accept("BIDIRECT") ? 2 : 0;
        }

        Function<Result, Result> go(boolean first) {
            long from = 1;
            long to = 1;
            if (peek().kind == 'n') {
                from = integer();
                to = accept("TO") ? integer() : from;
                expect("STEPS");
            }
            expect("FROM");
            final String column;
            final List<Object> vids;
            if (accept("$-")) {
                expect(".");
                column = name();
                vids = null;
            } else {
                column = null;
                vids = values();
            }
            final List<String> types = over();
            final int direction = direction();
            final Expr where = accept("WHERE") ? expr() : null;
            expect("YIELD");
            final List<Item> items = items();
            final long minSteps = Math.max(1, from);
            final long maxSteps = to;
            return input -> {
                final Collection<Object> start = new LinkedHashSet<>();
                if (column != null) {
                    if (input == null || !input.columns.contains(column)) {
                        throw new GraphException(false, "SemanticError: `$-." + column + "', not exist prop");
                    }
                    final int index = input.columns.indexOf(column);
                    input.rows.forEach(row -> {
                        if (row.get(index) != null) {
                            start.add(row.get(index));
                        }
                    });
                } else {
                    start.addAll(vids);
                }
                final List<Ctx> rows = new ArrayList<>();
                Collection<Object> frontier = start;
                for (long step = 1; step <= maxSteps && !frontier.isEmpty(); step++) {
                    final Collection<Object> reached = new LinkedHashSet<>();
                    for (Object vid : frontier) {
                        for (Step hop : hops(vid, types, direction)) {
                            reached.add(hop.dst.vid);
                            if (step >= minSteps) {
                                final Ctx ctx = new Ctx();
                                ctx.src = vertexOrEmpty(vid);
                                ctx.dst = hop.dst;
                                ctx.edge = hop.edge;
                                if (where == null || Boolean.TRUE.equals(where.eval(ctx))) {
                                    rows.add(ctx);
                                }
                            }
                        }
                    }
                    frontier = reached;
                }
                return project(rows, items);
            };
        }

        Function<Result, Result> findPath() {
            final boolean shortest = accept("SHORTEST");
            if (!shortest) {
                expect("ALL");
            }
            expect("PATH");
            expect("FROM");
            final List<Object> from = values();
            expect("TO");
            final Set<Object> to = new LinkedHashSet<>(values());
            final List<String> types = over();
            final int direction = direction();
            final Expr where = accept("WHERE") ? expr() : null;
            long upto = 5;
            if (accept("UPTO")) {
                upto = integer();
                expect("STEPS");
            }
            expect("YIELD");
            final List<Item> items = items();
            final int maxSteps = (int) upto;
            return input -> {
                final List<Ctx> rows = new ArrayList<>();
                for (Object src : new LinkedHashSet<>(from)) {
                    final List<Path> paths = shortest ? shortest(src, to, types, direction, where, maxSteps)
                        : all(src, to, types, direction, where, maxSteps);
                    for (Path path : paths) {
                        final Ctx ctx = new Ctx();
                        ctx.path = path;
                        rows.add(ctx);
                    }
                }
                return project(rows, items);
            };
        }

        // ---------------------------------------------------------- expressions

        Expr expr() {
            return logical("OR", this::xor, (a, b) -> Boolean.TRUE.equals(a) || Boolean.TRUE.equals(b) ? Boolean.TRUE
                : a == null || b == null ? null : Boolean.FALSE);
        }

        Expr xor() {
            return logical("XOR", this::and, (a, b) -> a == null || b == null ? null : (Object) !a.equals(b));
        }

        Expr and() {
            return logical("AND", this::not, (a, b) -> Boolean.FALSE.equals(a) || Boolean.FALSE.equals(b) ? Boolean.FALSE
                : a == null || b == null ? null : Boolean.TRUE);
        }

        /**
         * Operands joined by a logical operator, left to right; NULL stands for unknown.
         */
        Expr logical(String operator, Supplier<Expr> operand, BinaryOperator<Object> combine) {
            Expr left = operand.get();
            while (accept(operator)) {
                final Expr l = left;
                final Expr r = operand.get();
                left = ctx -> combine.apply(l.eval(ctx), r.eval(ctx));
            }
            return left;
        }

        Expr not() {
            if (accept("NOT")) {
                final Expr operand = not();
                return ctx -> {
                    final Object value = operand.eval(ctx);
                    return value == null ? null : (Object) !Boolean.TRUE.equals(value);
                };
            }
            return comparison();
        }

        Expr comparison() {
            final Expr left = primary();
            if (accept("IS")) {
                final boolean negated = accept("NOT");
                expect("NULL");
                return ctx -> (left.eval(ctx) == null) != negated;
            }
            final boolean negated = accept("NOT");
            final String operator;
            if (accept("STARTS") || accept("ENDS")) {
                operator = tokens.get(pos - 1).text.toUpperCase();
                expect("WITH");
            } else if (accept("IN") || (!negated && (accept("CONTAINS") || accept("==") || accept("!=")
                || accept("<=") || accept(">=") || accept("<") || accept(">")))) {
                operator = tokens.get(pos - 1).text.toUpperCase();
            } else if (negated) {
                throw error("IN, STARTS WITH or ENDS WITH");
            } else {
                return left;
            }
            final Expr right = primary();
            return ctx -> {
                final Object result = compare(operator, left.eval(ctx), right.eval(ctx));
                return result == null || !negated ? result : (Object) !((Boolean) result);
            };
        }

        Object compare(String operator, Object a, Object b) {
            if (a == null || b == null) {
                return null;
            }
            switch (operator) {
                case "IN":
                    return b instanceof Collection && ((Collection<?>) b).stream().anyMatch(element -> same(a, element));
                case "CONTAINS":
                    return a instanceof String && b instanceof String ? (Object) ((String) a).contains((String) b) : null;
                case "STARTS":
                    return a instanceof String && b instanceof String ? (Object) ((String) a).startsWith((String) b) : null;
                case "ENDS":
                    return a instanceof String && b instanceof String ? (Object) ((String) a).endsWith((String) b) : null;
                case "==":
                    return same(a, b);
                case "!=":
                    return !same(a, b);
                default:
                    final Integer order = StandInGraph.compare(a, b);
                    if (order == null) {
                        return null;
                    }
                    return operator.equals("<") ? order < 0 : operator.equals("<=") ? order <= 0
                        : operator.equals(">") ? order > 0 : order >= 0;
            }
        }

        Expr primary() {
            Expr expr = atom();
            while (accept(".")) {
                final Expr target = expr;
                final String property = name();
                expr = ctx -> {
                    final Object value = target.eval(ctx);
                    // After a dot, a vertex answers its merged property of that name regardless of
                    // tag. The tag-qualified form $$.tag.prop, as NebulaGraph reads it, therefore
                    // yields null here.
                    return value instanceof Map ? ((Map<?, ?>) value).get(property)
                        : value instanceof Vertex ? ((Vertex) value).properties().get(property) : null;
                };
            }
            return expr;
        }

        Expr atom() {
            final Token token = next();
            switch (token.kind) {
                case 'n':
                case 's':
                    return ctx -> token.value;
                case 'e':
                    pos--;
                    throw error("an expression");
                default:
                    break;
            }
            switch (token.text) {
                case "-":
                    final Expr operand = atom();
                    return ctx -> {
                        final Number value = number(operand.eval(ctx));
                        return value instanceof Long ? (Object) (-value.longValue()) : (Object) (-value.doubleValue());
                    };
                case "(":
                    final Expr inner = expr();
                    expect(")");
                    return inner;
                case "[":
                case "{":
                    final boolean list = token.text.equals("[");
                    final List<Expr> elements = new ArrayList<>();
                    if (!accept(list ? "]" : "}")) {
                        do {
                            elements.add(expr());
                        } while (accept(","));
                        expect(list ? "]" : "}");
                    }
                    return ctx -> {
                        final Collection<Object> values = list ? new ArrayList<>() : new LinkedHashSet<>();
                        elements.forEach(element -> values.add(element.eval(ctx)));
                        return values;
                    };
                case "$$":
                    return ctx -> ctx.dst;
                case "$^":
                    return ctx -> ctx.src;
                case "$-":
                    expect(".");
                    final String column = name();
                    return ctx -> {
                        if (!ctx.input.containsKey(column)) {
                            throw new GraphException(false, "SemanticError: `$-." + column + "', not exist prop");
                        }
                        return ctx.input.get(column);
                    };
                default:
                    break;
            }
            if (token.kind != 'i') {
                pos--;
                throw error("an expression");
            }
            final String word = token.text.toLowerCase();
            if (accept("(")) {
                return function(word);
            }
            switch (word) {
                case "true":
                case "false":
                    return ctx -> Boolean.valueOf(word);
                case "null":
                    return ctx -> null;
                case "vertex":
                    return ctx -> ctx.vertex;
                case "edge":
                    return ctx -> ctx.edge;
                case "path":
                    return ctx -> ctx.path;
                default:
                    // A bare name reads only the properties an UPDATE works on and fails anywhere
                    // else. A GO filter written as edge_type.prop, which NebulaGraph accepts,
                    // therefore gives a SemanticError here.
                    return ctx -> {
                        if (ctx.bare == null) {
                            throw new GraphException(false, "SemanticError: invalid label identifiers: " + token.text);
                        }
                        return ctx.bare.get(token.text);
                    };
            }
        }

        Expr function(String function) {
            if (Arrays.asList("count", "sum", "avg", "max", "min").contains(function)) {
                final Expr argument = function.equals("count") && accept("*") ? null : expr();
                expect(")");
                return new Aggregate(function, argument);
            }
            final Expr argument = expr();
            expect(")");
            switch (function) {
                case "id":
                    return ctx -> {
                        final Object value = argument.eval(ctx);
                        return value instanceof Vertex ? ((Vertex) value).vid : null;
                    };
                case "properties":
                    return ctx -> {
                        final Object value = argument.eval(ctx);
                        return value instanceof Vertex ? ((Vertex) value).properties()
                            : value instanceof Edge ? ((Edge) value).props : value;
                    };
                case "rank":
                case "src":
                case "dst":
                    return ctx -> {
                        final Object value = argument.eval(ctx);
                        if (!(value instanceof Edge)) {
                            return null;
                        }
                        final Edge edge = (Edge) value;
                        return function.equals("rank") ? (Object) edge.rank : function.equals("src") ? edge.src : edge.dst;
                    };
                case "date":
                    return ctx -> LocalDate.parse(String.valueOf(argument.eval(ctx)));
                case "datetime":
                    return ctx -> LocalDateTime.parse(String.valueOf(argument.eval(ctx)));
                case "time":
                    return ctx -> LocalTime.parse(String.valueOf(argument.eval(ctx)));
                default:
                    // Only these functions and the five aggregates are known. NebulaGraph defines
                    // many more, such as upper or abs, and those fail here.
                    throw new GraphException(false, "SemanticError: unknown function `" + function + "'");
            }
        }
    }

    // ------------------------------------------------------------------ running

    /**
     * The steps from a vertex over the given edge types (null for all) in a direction.
     */
    private List<Step> hops(Object vid, List<String> types, int direction) {
        final List<Step> hops = new ArrayList<>();
        for (Edge edge : edges.values()) {
            if (types != null && !types.contains(edge.type)) {
                continue;
            }
            if (direction != 1 && same(edge.src, vid)) {
                hops.add(new Step(edge, true, vertexOrEmpty(edge.dst)));
            }
            if (direction != 0 && same(edge.dst, vid)) {
                hops.add(new Step(edge, false, vertexOrEmpty(edge.src)));
            }
        }
        return hops;
    }

    private boolean allowed(Step hop, Expr where) {
        if (where == null) {
            return true;
        }
        final Ctx ctx = new Ctx();
        ctx.edge = hop.edge;
        return Boolean.TRUE.equals(where.eval(ctx));
    }

    /**
     * Every path of one to maxSteps steps from src to a target that uses no edge twice.
     */
    private List<Path> all(Object src, Set<Object> targets, List<String> types, int direction, Expr where, int maxSteps) {
        final List<Path> paths = new ArrayList<>();
        walk(vertexOrEmpty(src), src, new ArrayList<>(), targets, types, direction, where, maxSteps, paths);
        return paths;
    }

    private void walk(Vertex start, Object at, List<Step> steps, Set<Object> targets, List<String> types, int direction,
                      Expr where, int maxSteps, List<Path> paths) {
        if (steps.size() >= maxSteps) {
            return;
        }
        for (Step hop : hops(at, types, direction)) {
            if (!allowed(hop, where) || steps.stream().anyMatch(step -> step.edge == hop.edge)) {
                continue;
            }
            steps.add(hop);
            if (targets.stream().anyMatch(target -> same(target, hop.dst.vid))) {
                paths.add(new Path(start, new ArrayList<>(steps)));
            }
            walk(start, hop.dst.vid, steps, targets, types, direction, where, maxSteps, paths);
            steps.remove(steps.size() - 1);
        }
    }

    /**
     * For each target reached within maxSteps, every path of the least number of steps.
     */
    private List<Path> shortest(Object src, Set<Object> targets, List<String> types, int direction, Expr where, int maxSteps) {
        final Map<Object, Integer> depth = new HashMap<>();
        final Map<Object, List<Step>> arrivals = new HashMap<>();
        final Map<Object, Object> previous = new HashMap<>();
        depth.put(src, 0);
        List<Object> frontier = Collections.singletonList(src);
        for (int level = 1; level <= maxSteps && !frontier.isEmpty(); level++) {
            final List<Object> reached = new ArrayList<>();
            for (Object vid : frontier) {
                for (Step hop : hops(vid, types, direction)) {
                    if (!allowed(hop, where)) {
                        continue;
                    }
                    final Object dst = hop.dst.vid;
                    final Integer known = depth.get(dst);
                    if (known == null) {
                        depth.put(dst, level);
                        reached.add(dst);
                    }
                    if (known == null || known == level) {
                        arrivals.computeIfAbsent(dst, ignored -> new ArrayList<>()).add(hop);
                        previous.put(hop, vid);
                    }
                }
            }
            frontier = reached;
        }
        final List<Path> paths = new ArrayList<>();
        for (Object target : targets) {
            if (arrivals.containsKey(target) && !same(target, src)) {
                back(target, src, arrivals, previous, new ArrayList<>(), paths);
            }
        }
        return paths;
    }

    private void back(Object at, Object src, Map<Object, List<Step>> arrivals, Map<Object, Object> previous,
                      List<Step> suffix, List<Path> paths) {
        if (same(at, src)) {
            final List<Step> steps = new ArrayList<>(suffix);
            Collections.reverse(steps);
            paths.add(new Path(vertexOrEmpty(src), steps));
            return;
        }
        for (Step hop : arrivals.getOrDefault(at, Collections.emptyList())) {
            suffix.add(hop);
            back(previous.get(hop), src, arrivals, previous, suffix, paths);
            suffix.remove(suffix.size() - 1);
        }
    }

    private static Result project(List<Ctx> rows, List<Item> items) {
        final List<List<Object>> values = new ArrayList<>();
        for (Ctx ctx : rows) {
            final List<Object> row = new ArrayList<>();
            items.forEach(item -> row.add(item.expr.eval(ctx)));
            values.add(row);
        }
        return new Result(names(items), values);
    }

    private static List<String> names(List<Item> items) {
        final List<String> names = new ArrayList<>();
        items.forEach(item -> names.add(item.name));
        return names;
    }

    private static List<Ctx> inputs(Result input) {
        final List<Ctx> rows = new ArrayList<>();
        for (List<Object> row : input.rows) {
            final Ctx ctx = new Ctx();
            ctx.input = new LinkedHashMap<>();
            for (int i = 0; i < input.columns.size(); i++) {
                ctx.input.put(input.columns.get(i), row.get(i));
            }
            rows.add(ctx);
        }
        return rows;
    }

    /**
     * Groups the input by the keys (all rows one group for an empty key list; no grouping for
     * null) and yields the items, aggregates over each group.
     */
    private static Result group(Result input, List<Expr> keys, List<Item> items) {
        final List<Ctx> rows = inputs(input);
        if (keys == null) {
            return project(rows, items);
        }
        final Map<List<Object>, List<Ctx>> groups = new LinkedHashMap<>();
        if (keys.isEmpty()) {
            groups.put(Collections.emptyList(), rows);
        }
        for (Ctx ctx : keys.isEmpty() ? Collections.<Ctx>emptyList() : rows) {
            final List<Object> key = new ArrayList<>();
            keys.forEach(expr -> key.add(expr.eval(ctx)));
            groups.computeIfAbsent(key, ignored -> new ArrayList<>()).add(ctx);
        }
        final List<List<Object>> values = new ArrayList<>();
        for (List<Ctx> group : groups.values()) {
            final List<Object> row = new ArrayList<>();
            for (Item item : items) {
                row.add(item.expr instanceof Aggregate ? ((Aggregate) item.expr).over(group)
                    : group.isEmpty() ? null : item.expr.eval(group.get(0)));
            }
            values.add(row);
        }
        return new Result(names(items), values);
    }

    private static Result orderBy(Result input, List<Expr> keys, List<Boolean> ascending) {
        final List<Ctx> rows = inputs(input);
        final List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            indexes.add(i);
        }
        Comparator<Integer> comparator = (a, b) -> 0;
        for (int k = 0; k < keys.size(); k++) {
            final Expr key = keys.get(k);
            final boolean up = ascending.get(k);
            comparator = comparator.thenComparing((a, b) -> {
                final int order = order(key.eval(rows.get(a)), key.eval(rows.get(b)));
                return up ? order : -order;
            });
        }
        indexes.sort(comparator);
        final List<List<Object>> sorted = new ArrayList<>();
        indexes.forEach(i -> sorted.add(input.rows.get(i)));
        return new Result(input.columns, sorted);
    }
}
