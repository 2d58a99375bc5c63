/*
 * Builds query text for a graph store through fluent builder objects. The static factories create
 * a traversal builder (TW), a path builder (PW), a fetch builder (FW) or an update builder (UW).
 * Save and delete calls skip the builders and return text from an AlephDialectRender straight
 * away. Each builder keeps its settings in a fixed-size Object array whose slots are named by
 * index constants, fills it as fluent calls arrive, and hands it to its renderer in render(). TW
 * also chains hops: starting a new hop renders the pending one into a StringBuilder, and render()
 * appends the last hop to that text.
 */
package com.rallavex.aleph.core.binding;

import com.rallavex.aleph.core.condition.Fetch;
import com.rallavex.aleph.core.condition.FindPath;
import com.rallavex.aleph.core.condition.Traversal;
import com.rallavex.aleph.core.condition.Update;
import com.rallavex.aleph.core.condition.common.P;
import com.rallavex.aleph.core.condition.constants.Direction;
import com.rallavex.aleph.core.extesion.fmt.renderer.AlephRendererSchema;
import com.rallavex.aleph.core.extesion.func.SerializableFunction;
import com.rallavex.aleph.core.mapper.Model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Each factory picks the renderer for one operation and either wraps it in a builder or calls it
 * directly. The overloads differ only in how ids, vertices or edges arrive (single value, varargs
 * array or Collection) and whether the tag is a Class or a String.
 */
public class AlephWrappers {

    /**
     * Single ends are wrapped with Collections.singleton, so all four path overloads, like the
     * four shortestPath ones, end in the Collection-Collection form.
     */
    public static <R> FindPath path(R from, R to) {
        return AlephWrappers.<R>path(Collections.singleton(from), Collections.singleton(to));
    }

    public static <R> FindPath path(R from, Collection<R> to) {
        return AlephWrappers.<R>path(Collections.singleton(from), to);
    }

    public static <R> FindPath path(Collection<R> from, R to) {
        return AlephWrappers.<R>path(from, Collections.singleton(to));
    }

    /**
     * The false flag goes into PW's SHORTEST_PATH slot. PW copies both collections into HashSets,
     * so a null collection throws NullPointerException while the builder is created, and duplicate
     * ids fold together.
     */
    public static <R> FindPath path(Collection<R> from, Collection<R> to) {
        return new PW(from, to, false);
    }

    public static <R> FindPath shortestPath(R from, R to) {
        return AlephWrappers.<R>shortestPath(Collections.singleton(from), Collections.singleton(to));
    }

    public static <R> FindPath shortestPath(R from, Collection<R> to) {
        return AlephWrappers.<R>shortestPath(Collections.singleton(from), to);
    }

    public static <R> FindPath shortestPath(Collection<R> from, R to) {
        return AlephWrappers.<R>shortestPath(from, Collections.singleton(to));
    }

    /**
     * Identical to path except that the SHORTEST_PATH slot holds true.
     */
    public static <R> FindPath shortestPath(Collection<R> from, Collection<R> to) {
        return new PW(from, to, true);
    }

    /**
     * A varargs call keeps the caller's array itself as the start vertices, duplicates and order
     * included. The Collection overload below is copied into a HashSet, which drops both.
     */
    public static <R> Traversal traversal(R... vertexIds) {
        return new TW(vertexIds);
    }

    /**
     * The copy is made in the TW constructor, so later changes to the caller's collection do not
     * reach the builder.
     */
    public static <R> Traversal traversal(Collection<R> vertexIds) {
        return new TW(vertexIds);
    }

    /**
     * Arrays select FW's Object constructor and collections its Collection constructor; both store
     * the argument itself in the FROM slot. Passing the fetchV renderer makes FW stamp its
     * selections with SCHEMA_V.
     */
    public static <T extends Model.V<R>, R extends Serializable> Fetch<T> fetchV(Class<T> tag, R... vertexIds) {
        return new FW<>(tag, AlephDialectRender.fetchV, vertexIds);
    }

    public static <T extends Model.V<R>, R extends Serializable> Fetch<T> fetchV(Class<T> tag, Collection<R> vertexIds) {
        return new FW<>(tag, AlephDialectRender.fetchV, vertexIds);
    }

    /**
     * The tag may be a Class or a name; FW keeps whichever is given in its TAG slot and the
     * renderer receives it as is.
     */
    public static <T extends Model.V<R>, R extends Serializable> Fetch<T> fetchV(String tag, R... vertexIds) {
        return new FW<>(tag, AlephDialectRender.fetchV, vertexIds);
    }

    public static <T extends Model.V<R>, R extends Serializable> Fetch<T> fetchV(String tag, Collection<R> vertexIds) {
        return new FW<>(tag, AlephDialectRender.fetchV, vertexIds);
    }

    /**
     * Edge fetches pass the edge objects rather than ids. The fetchE renderer makes FW use
     * SCHEMA_E for its selections.
     */
    public static <T extends Model.E> Fetch<T> fetchE(Class<T> tag, T... edges) {
        return new FW<>(tag, AlephDialectRender.fetchE, edges);
    }

    public static <T extends Model.E> Fetch<T> fetchE(Class<T> tag, Collection<T> edges) {
        return new FW<>(tag, AlephDialectRender.fetchE, edges);
    }

    public static <T extends Model.E> Fetch<T> fetchE(String tag, T... edges) {
        return new FW<>(tag, AlephDialectRender.fetchE, edges);
    }

    public static <T extends Model.E> Fetch<T> fetchE(String tag, Collection<T> edges) {
        return new FW<>(tag, AlephDialectRender.fetchE, edges);
    }

    /**
     * The update starts with no conditions and no assignments; the caller adds them through UW's
     * fluent methods before render.
     */
    public static <R extends Serializable, T extends Model.V<R>> Update<T> updateV(Class<T> tag, R... vertexIds) {
        return new UW<>(tag, AlephDialectRender.updateV, vertexIds);
    }

    public static <R extends Serializable, T extends Model.V<R>> Update<T> updateV(Class<T> tag, Collection<R> vertexIds) {
        return new UW<>(tag, AlephDialectRender.updateV, vertexIds);
    }

    /**
     * The String-tag vertex overloads return a raw Update, so the chained column functions are not
     * checked against a model type by the compiler.
     */
    public static <R extends Serializable> Update updateV(String tag, R... vertexIds) {
        return new UW<>(tag, AlephDialectRender.updateV, vertexIds);
    }

    public static <R extends Serializable> Update updateV(String tag, Collection<R> vertexIds) {
        return new UW<>(tag, AlephDialectRender.updateV, vertexIds);
    }

    /**
     * Edges here are typed as Model.E rather than T, so the array may hold any edge type whatever
     * the tag class.
     */
    public static <T extends Model.E> Update<T> updateE(Class<T> tag, Model.E... edges) {
        return new UW<>(tag, AlephDialectRender.updateE, edges);
    }

    public static <T extends Model.E> Update<T> updateE(Class<T> tag, Collection<Model.E> edges) {
        return new UW<>(tag, AlephDialectRender.updateE, edges);
    }

    public static <T extends Model.E> Update<T> updateE(String tag, Model.E... edges) {
        return new UW<>(tag, AlephDialectRender.updateE, edges);
    }

    public static <T extends Model.E> Update<T> updateE(String tag, Collection<Model.E> edges) {
        return new UW<>(tag, AlephDialectRender.updateE, edges);
    }

    /**
     * Saves need no builder: the saveV renderer receives the tag and the vertices as passed and
     * its text is returned at once.
     */
    public static <T extends Model.V<R>, R extends Serializable> String saveV(String tag, Collection<T> vertices) {
        return AlephDialectRender.saveV.render(tag, vertices);
    }

    public static <T extends Model.V<R>, R extends Serializable> String saveV(String tag, T... vertices) {
        return AlephDialectRender.saveV.render(tag, vertices);
    }

    public static <T extends Model.E> String saveE(String tag, Collection<T> edges) {
        return AlephDialectRender.saveE.render(tag, edges);
    }

    public static <T extends Model.E> String saveE(String tag, T... edges) {
        return AlephDialectRender.saveE.render(tag, edges);
    }

    /**
     * Varargs deletes always pass true as the third renderer argument. The Collection overload
     * reaches the same value through the three-argument form.
     */
    public static <R extends Serializable> String deleteV(String tag, R... vertexIds) {
        return AlephDialectRender.deleteV.render(tag, vertexIds, true);
    }

    public static <R extends Serializable> String deleteV(String tag, Collection<R> vertexIds) {
        return deleteV(tag, vertexIds, true);
    }

    /**
     * withEdge goes to the deleteV renderer unchanged as its third argument.
     */
    public static <R extends Serializable> String deleteV(String tag, Collection<R> vertexIds, boolean withEdge) {
        return AlephDialectRender.deleteV.render(tag, vertexIds, withEdge);
    }

    /**
     * Edge deletes take the edge objects themselves and have no withEdge choice.
     */
    public static <T extends Model.E> String deleteE(String tag, T... edges) {
        return AlephDialectRender.deleteE.render(tag, edges);
    }

    public static <T extends Model.E> String deleteE(String tag, Collection<T> edges) {
        return AlephDialectRender.deleteE.render(tag, edges);
    }

    /**
     * traversal wrapper
     *
     * @see Traversal
     */
    static class TW implements Traversal {

        /**
         * One renderer shared by every TW; renderHop calls it once per hop.
         */
        static final AlephDialectRender dialectRender = AlephDialectRender.traversal;

        /**
         * Slot numbers in arguments read by the traversal renderer. The array is sized 17, one
         * past LIMIT_INDEX, so a new slot needs a larger array or writing it throws
         * ArrayIndexOutOfBoundsException.
         */
        static final int STEP_M_INDEX = 0;
        static final int STEP_N_INDEX = 1;
        static final int FROM_INDEX = 2;
        static final int OVER_INDEX = 3;
        static final int DIRECTION_INDEX = 4;
        static final int PREDICATE_INDEX = 5;
        static final int SELECTION_INDEX = 6;
        static final int GROUP_BY_INDEX = 7;
        static final int COUNT_INDEX = 8;
        static final int SUM_INDEX = 9;
        static final int AVG_INDEX = 10;
        static final int MAX_INDEX = 11;
        static final int MIN_INDEX = 12;
        static final int ORDER_ASC_INDEX = 13;
        static final int ORDER_DSC_INDEX = 14;
        static final int SKIP_INDEX = 15;
        static final int LIMIT_INDEX = 16;

        /**
         * Holds only the pending hop. The setters fill most slots; renderHop writes PREDICATE and
         * SELECTION just before rendering; flush wipes everything with Arrays.fill once the hop is
         * in builder.
         */
        Object[] arguments = new Object[17];
        /**
         * Condition arrays from inV, outV and E for the pending hop. A second call to the same
         * method replaces the array rather than merging, and flush resets all three to null.
         */
        P[] inPredicates;
        P[] outPredicates;
        P[] ePredicates;

        /**
         * Selection arrays from the T overloads of inV, outV and E, with the same
         * replace-on-repeat and reset-on-flush rules as the condition arrays.
         */
        com.rallavex.aleph.core.condition.common.T[] inSelections;
        com.rallavex.aleph.core.condition.common.T[] outSelections;
        com.rallavex.aleph.core.condition.common.T[] eSelections;

        /**
         * Text of every hop already finished by flush. It only grows, and render appends the
         * pending hop to its current contents.
         */
        final StringBuilder builder = new StringBuilder();

        <R> TW(Collection<R> from) {
            // A collection of start ids is copied into a HashSet: duplicates fold together, order
            // is lost, and a null collection throws NullPointerException here.
            arguments[FROM_INDEX] = new HashSet<>(from);
        }

        <R> TW(R[] from) {
            // An array of start ids is stored as given, with duplicates and order kept.
            arguments[FROM_INDEX] = from;
        }

        // public Methods

        @Override
        public String render() {
            // Earlier hops are already in the builder; the builder is not changed, so rendering
            // again gives the same text.
            return builder.toString() + renderHop();
        }

        /**
         * Renders the pending hop with the vertex and edge conditions set for it.
         */
        String renderHop() {
            // The set holds arrays by identity, so it gives the renderer no fixed order among the
            // in, out and edge groups.
            final Set<P[]> predicates = new HashSet<>();
            if (inPredicates != null)
                predicates.add(inPredicates);
            if (outPredicates != null)
                predicates.add(outPredicates);
            if (ePredicates != null)
                predicates.add(ePredicates);

            final Set<com.rallavex.aleph.core.condition.common.T[]> selections = new HashSet<>();
            if (inSelections != null)
                selections.add(inSelections);
            if (outSelections != null)
                selections.add(outSelections);
            if (eSelections != null)
                selections.add(eSelections);

            // An empty group goes out as null rather than an empty set. Both slots are rewritten
            // on every call, so render can be called again without stale groups.
            arguments[PREDICATE_INDEX] = predicates.isEmpty() ? null : predicates;
            arguments[SELECTION_INDEX] = selections.isEmpty() ? null : selections;
            return dialectRender.render(arguments);
        }

        /**
         * A filled OVER slot means a hop is already pending, so that hop is rendered with its
         * conditions into the builder, and every slot and condition is cleared before the next one
         * starts. Clearing drops FROM too, so only the first hop carries the start vertices; a
         * later one starts from the ids the hop before it yields. groupBy, aggregates, order and
         * limit set before this call go out with the earlier hop.
         */
        void flush() {
            if (arguments[OVER_INDEX] != null) {
                this.builder.append(renderHop());
                // Clearing has to follow the append: renderHop reads these slots, so filling first
                // would render an empty hop.
                Arrays.fill(arguments, null);
                // The condition fields live outside arguments, so they need their own reset;
                // otherwise they would attach to the next hop as well.
                inPredicates = outPredicates = ePredicates = null;
                inSelections = outSelections = eSelections = null;
            }
        }

        /**
         * flush must run before any slot is written; otherwise the new step range and labels would
         * overwrite the pending hop before it reached builder.
         */
        @Override
        public Traversal inE(int stepM, int stepN, Class<? extends Model.E>... over) {
            flush();
            arguments[STEP_M_INDEX] = stepM;
            arguments[STEP_N_INDEX] = stepN;
            arguments[OVER_INDEX] = over;
            arguments[DIRECTION_INDEX] = Direction.IN;
            return this;
        }

        /**
         * Same as the class form, except that OVER holds label names instead of edge classes.
         */
        @Override
        public Traversal inE(int stepM, int stepN, String... over) {
            flush();
            arguments[STEP_M_INDEX] = stepM;
            arguments[STEP_N_INDEX] = stepN;
            arguments[OVER_INDEX] = over;
            arguments[DIRECTION_INDEX] = Direction.IN;
            return this;
        }

        /**
         * Short form: the step range runs from 0 to step, so inE(3, labels) stores STEP_M 0 and
         * STEP_N 3.
         */
        @Override
        public Traversal inE(int step, Class<? extends Model.E>... labels) {
            return inE(0, step, labels);
        }

        @Override
        public Traversal inE(int step, String... labels) {
            return inE(0, step, labels);
        }

        /**
         * Without a step count the hop covers one step: STEP_M 0, STEP_N 1.
         */
        @Override
        public Traversal inE(Class<? extends Model.E>... labels) {
            return inE(0, 1, labels);
        }

        @Override
        public Traversal inE(String... labels) {
            return inE(0, 1, labels);
        }

        /**
         * Example: traversal(1, 2).outE("follow").inV(p).outE(2, "like"). The first outE finds
         * OVER empty, so nothing is flushed, and it stores OUT 0..1 over "follow". The second outE
         * first flushes that hop, with FROM [1, 2] and p, into builder, then stores OUT 0..2 over
         * "like" with FROM empty until render.
         */
        @Override
        public Traversal outE(int stepM, int stepN, Class<? extends Model.E>... over) {
            flush();
            arguments[STEP_M_INDEX] = stepM;
            arguments[STEP_N_INDEX] = stepN;
            arguments[OVER_INDEX] = over;
            arguments[DIRECTION_INDEX] = Direction.OUT;
            return this;
        }

        @Override
        public Traversal outE(int stepM, int stepN, String... over) {
            flush();
            arguments[STEP_M_INDEX] = stepM;
            arguments[STEP_N_INDEX] = stepN;
            arguments[OVER_INDEX] = over;
            arguments[DIRECTION_INDEX] = Direction.OUT;
            return this;
        }

        @Override
        public Traversal outE(int step, Class<? extends Model.E>... labels) {
            return outE(0, step, labels);
        }

        @Override
        public Traversal outE(int step, String... labels) {
            return outE(0, step, labels);
        }

        @Override
        public Traversal outE(Class<? extends Model.E>... labels) {
            return outE(0, 1, labels);
        }

        @Override
        public Traversal outE(String... labels) {
            return outE(0, 1, labels);
        }

        /**
         * bothE stores Direction.BOTH and otherwise fills the same slots as inE and outE, flushing
         * first.
         */
        @Override
        public Traversal bothE(int stepM, int stepN, Class<? extends Model.E>... over) {
            flush();
            arguments[STEP_M_INDEX] = stepM;
            arguments[STEP_N_INDEX] = stepN;
            arguments[OVER_INDEX] = over;
            arguments[DIRECTION_INDEX] = Direction.BOTH;
            return this;
        }

        @Override
        public Traversal bothE(int stepM, int stepN, String... over) {
            flush();
            arguments[STEP_M_INDEX] = stepM;
            arguments[STEP_N_INDEX] = stepN;
            arguments[OVER_INDEX] = over;
            arguments[DIRECTION_INDEX] = Direction.BOTH;
            return this;
        }

        /**
         * The short bothE forms reject a null labels array with NullPointerException before
         * delegating. The inE and outE short forms pass such an array on and store it in OVER as
         * is.
         */
        @Override
        public Traversal bothE(int step, Class<? extends Model.E>... labels) {
            Objects.requireNonNull(labels, "Labels must not be null.");
            return bothE(0, step, labels);
        }

        @Override
        public Traversal bothE(int step, String... labels) {
            Objects.requireNonNull(labels, "Labels must not be null.");
            return bothE(0, step, labels);
        }

        @Override
        public Traversal bothE(Class<? extends Model.E>... labels) {
            Objects.requireNonNull(labels, "Labels must not be null.");
            return bothE(0, 1, labels);
        }

        @Override
        public Traversal bothE(String... labels) {
            Objects.requireNonNull(labels, "Labels must not be null.");
            return bothE(0, 1, labels);
        }

        /**
         * A null array leaves the in conditions as they were; null entries inside a non-null array
         * are kept but not stamped. Conditions belong to whichever hop is pending when flush or
         * render runs, so calling inV before the first inE still applies them to the first hop.
         */
        @Override
        public final <V extends Model.V> Traversal inV(P<V>... conditions) {
            if (conditions == null)
                return this;

            // The stamp is set on the caller's objects. Once render merges the in, out and edge
            // arrays into one set, it is the only thing telling them apart: SCHEMA_IN here,
            // SCHEMA_OUT in outV, SCHEMA_E in E. A condition passed to both inV and outV keeps
            // whichever stamp came last.
            for (P<V> condition : conditions) {
                if (condition != null)
                    condition.schema = AlephRendererSchema.SCHEMA_IN;
            }
            this.inPredicates = conditions;
            return this;
        }

        /**
         * Stamped the same way as the condition form, but the array goes to inSelections, which
         * renderHop gathers into the SELECTION slot.
         */
        @Override
        public final <V extends Model.V> Traversal inV(com.rallavex.aleph.core.condition.common.T<V>... conditions) {
            if (conditions == null)
                return this;

            for (com.rallavex.aleph.core.condition.common.T<V> condition : conditions) {
                if (condition != null)
                    condition.schema = AlephRendererSchema.SCHEMA_IN;
            }
            this.inSelections = conditions;
            return this;
        }

        /**
         * Works like inV but stamps SCHEMA_OUT and replaces outPredicates on each call with a
         * non-null array.
         */
        @Override
        public <V extends Model.V> Traversal outV(P<V>... conditions) {
            if (conditions == null)
                return this;
            for (P<V> condition : conditions) {
                if (condition != null)
                    condition.schema = AlephRendererSchema.SCHEMA_OUT;
            }
            this.outPredicates = conditions;
            return this;
        }

        /**
         * Selection counterpart of outV: SCHEMA_OUT stamp, stored in outSelections.
         */
        @Override
        public <V extends Model.V> Traversal outV(com.rallavex.aleph.core.condition.common.T<V>... conditions) {
            if (conditions == null)
                return this;
            for (com.rallavex.aleph.core.condition.common.T<V> condition : conditions) {
                if (condition != null)
                    condition.schema = AlephRendererSchema.SCHEMA_OUT;
            }
            this.outSelections = conditions;
            return this;
        }

        /**
         * Edge conditions get SCHEMA_E and replace ePredicates; they join the vertex conditions in
         * the PREDICATE slot.
         */
        @Override
        public <E extends Model.E> Traversal E(P<E>... conditions) {
            if (conditions == null)
                return this;
            for (P<E> condition : conditions) {
                if (condition != null)
                    condition.schema = AlephRendererSchema.SCHEMA_E;
            }
            this.ePredicates = conditions;
            return this;
        }

        /**
         * Edge selections get SCHEMA_E and replace eSelections, ending up in the SELECTION slot
         * with the vertex selections.
         */
        @Override
        public <E extends Model.E> Traversal E(com.rallavex.aleph.core.condition.common.T<E>... conditions) {
            if (conditions == null)
                return this;
            for (com.rallavex.aleph.core.condition.common.T<E> condition : conditions) {
                if (condition != null)
                    condition.schema = AlephRendererSchema.SCHEMA_E;
            }
            this.eSelections = conditions;
            return this;
        }

        /**
         * groupBy, the aggregates, ordering and limit write their slots directly and never flush.
         * They belong to the hop pending at the next direction call or render, and flush clears
         * them with that hop.
         */
        @Override
        public Traversal groupBy(String... columns) {
            arguments[GROUP_BY_INDEX] = columns;
            return this;
        }

        /**
         * Function columns use the same slot as column names; the slot keeps whichever form was
         * set last.
         */
        @Override
        public <M extends Model, R extends Serializable> Traversal groupBy(SerializableFunction<M, R>... columns) {
            arguments[GROUP_BY_INDEX] = columns;
            return this;
        }

        /**
         * count without a column stores null as the first element, so the renderer always gets a
         * two-element array of column and alias.
         */
        @Override
        public Traversal count(String alias) {
            arguments[COUNT_INDEX] = new Object[] { null, alias };
            return this;
        }

        @Override
        public Traversal count(String column, String alias) {
            arguments[COUNT_INDEX] = new Object[] { column, alias };
            return this;
        }

        @Override
        public <M extends Model, R extends Serializable> Traversal count(SerializableFunction<M, R> func, String alias) {
            arguments[COUNT_INDEX] = new Object[] { func, alias };
            return this;
        }

        /**
         * String aggregates store a String[] pair and the function forms below an Object[] pair;
         * both put the column first and the alias second.
         */
        @Override
        public Traversal sum(String column, String alias) {
            arguments[SUM_INDEX] = new String[] { column, alias };
            return this;
        }

        @Override
        public Traversal avg(String column, String alias) {
            arguments[AVG_INDEX] = new String[] { column, alias };
            return this;
        }

        @Override
        public Traversal max(String column, String alias) {
            arguments[MAX_INDEX] = new String[] { column, alias };
            return this;
        }

        @Override
        public Traversal min(String column, String alias) {
            arguments[MIN_INDEX] = new String[] { column, alias };
            return this;
        }

        /**
         * Function aggregates share their slot with the String forms, so sum(name, a) followed by
         * sum(func, b) keeps only the function pair.
         */
        @Override
        public <M extends Model, R extends Number> Traversal sum(SerializableFunction<M, R> column, String alias) {
            arguments[SUM_INDEX] = new Object[] { column, alias };
            return this;
        }

        @Override
        public <M extends Model, R extends Number> Traversal avg(SerializableFunction<M, R> column, String alias) {
            arguments[AVG_INDEX] = new Object[] { column, alias };
            return this;
        }

        @Override
        public <M extends Model, R extends Number> Traversal max(SerializableFunction<M, R> column, String alias) {
            arguments[MAX_INDEX] = new Object[] { column, alias };
            return this;
        }

        @Override
        public <M extends Model, R extends Number> Traversal min(SerializableFunction<M, R> column, String alias) {
            arguments[MIN_INDEX] = new Object[] { column, alias };
            return this;
        }

        /**
         * Ascending and descending orders sit in separate slots, so setting one does not clear the
         * other.
         */
        @Override
        public Traversal orderByAsc(String... columns) {
            arguments[ORDER_ASC_INDEX] = columns;
            return this;
        }

        @Override
        public Traversal orderByDesc(String... columns) {
            arguments[ORDER_DSC_INDEX] = columns;
            return this;
        }

        @Override
        public <M extends Model, R extends Serializable> Traversal orderByAsc(SerializableFunction<M, R>... columns) {
            arguments[ORDER_ASC_INDEX] = columns;
            return this;
        }

        @Override
        public <M extends Model, R extends Serializable> Traversal orderByDesc(SerializableFunction<M, R>... columns) {
            arguments[ORDER_DSC_INDEX] = columns;
            return this;
        }

        /**
         * limit(n) means skip 0: limit(10) stores SKIP 0 and LIMIT 10.
         */
        @Override
        public Traversal limit(int limit) {
            return limit(0, limit);
        }

        /**
         * Both values are stored without range checks, so zero or negative numbers reach the
         * renderer as given.
         */
        @Override
        public Traversal limit(int skip, int limit) {
            arguments[SKIP_INDEX] = skip;
            arguments[LIMIT_INDEX] = limit;
            return this;
        }
    }

    /**
     * Path wrapper
     *
     * @see FindPath
     */
    static class PW implements FindPath {

        /**
         * One renderer shared by every PW; render passes it the whole array.
         */
        static final AlephDialectRender dialectRender = AlephDialectRender.path;

        /**
         * Slot numbers in arguments read by the path renderer. There is no SKIP slot, and
         * limit(skip, limit) throws.
         */
        static final int STEPS_INDEX = 0;
        static final int FROM_INDEX = 1;
        static final int TO_INDEX = 2;
        static final int SHORTEST_PATH_INDEX = 3;
        static final int OVER_INDEX = 4;
        static final int DIRECTION_INDEX = 5;
        static final int PREDICATE_INDEX = 6;
        static final int ORDER_ASC_INDEX = 7;
        static final int ORDER_DSC_INDEX = 8;
        static final int LIMIT_INDEX = 9;

        /**
         * Describes one hop only: each direction call overwrites OVER and DIRECTION, so only the
         * last inE, outE or bothE counts.
         */
        Object[] arguments = new Object[10];
        P[] ePredicates;

        <R> PW(Collection<R> from, Collection<R> to, boolean shortestPath) {
            // Both ends are copied into HashSets, dropping duplicates and order, and a null
            // collection throws NullPointerException.
            arguments[FROM_INDEX] = new HashSet<>(from);
            arguments[TO_INDEX] = new HashSet<>(to);
            // Autoboxed to Boolean: true when built by shortestPath, false when built by path.
            arguments[SHORTEST_PATH_INDEX] = shortestPath;
        }

        // public Methods

        @Override
        public String render() {
            // Unlike TW, nothing is filled in at render time; the array goes out exactly as the
            // setters left it, and repeat calls give the same input.
            return dialectRender.render(arguments);
        }

        /**
         * The steps forms set STEPS; calling one again replaces the earlier count.
         */
        @Override
        public FindPath inE(int steps, Class<? extends Model.E>... over) {
            arguments[OVER_INDEX] = over;
            arguments[STEPS_INDEX] = steps;
            arguments[DIRECTION_INDEX] = Direction.IN;
            return this;
        }

        @Override
        public FindPath inE(int steps, String... over) {
            arguments[OVER_INDEX] = over;
            arguments[STEPS_INDEX] = steps;
            arguments[DIRECTION_INDEX] = Direction.IN;
            return this;
        }

        /**
         * Forms without steps leave STEPS untouched: outE(3, a) then inE(b) keeps steps 3, and if
         * no steps form was called STEPS stays null for the renderer.
         */
        @Override
        public FindPath inE(Class<? extends Model.E>... over) {
            arguments[OVER_INDEX] = over;
            arguments[DIRECTION_INDEX] = Direction.IN;
            return this;
        }

        @Override
        public FindPath inE(String... over) {
            arguments[OVER_INDEX] = over;
            arguments[DIRECTION_INDEX] = Direction.IN;
            return this;
        }

        @Override
        public FindPath outE(int steps, Class<? extends Model.E>... over) {
            arguments[OVER_INDEX] = over;
            arguments[STEPS_INDEX] = steps;
            arguments[DIRECTION_INDEX] = Direction.OUT;
            return this;
        }

        @Override
        public FindPath outE(int steps, String... over) {
            arguments[OVER_INDEX] = over;
            arguments[STEPS_INDEX] = steps;
            arguments[DIRECTION_INDEX] = Direction.OUT;
            return this;
        }

        @Override
        public FindPath outE(Class<? extends Model.E>... over) {
            arguments[OVER_INDEX] = over;
            arguments[DIRECTION_INDEX] = Direction.OUT;
            return this;
        }

        @Override
        public FindPath outE(String... over) {
            arguments[OVER_INDEX] = over;
            arguments[DIRECTION_INDEX] = Direction.OUT;
            return this;
        }

        @Override
        public FindPath bothE(int steps, Class<? extends Model.E>... over) {
            arguments[OVER_INDEX] = over;
            arguments[STEPS_INDEX] = steps;
            arguments[DIRECTION_INDEX] = Direction.BOTH;
            return this;
        }

        @Override
        public FindPath bothE(int steps, String... over) {
            arguments[OVER_INDEX] = over;
            arguments[STEPS_INDEX] = steps;
            arguments[DIRECTION_INDEX] = Direction.BOTH;
            return this;
        }

        @Override
        public FindPath bothE(Class<? extends Model.E>... over) {
            arguments[OVER_INDEX] = over;
            arguments[DIRECTION_INDEX] = Direction.BOTH;
            return this;
        }

        @Override
        public FindPath bothE(String... over) {
            arguments[OVER_INDEX] = over;
            arguments[DIRECTION_INDEX] = Direction.BOTH;
            return this;
        }

        /**
         * Ascending and descending orders are separate slots and may both be set.
         */
        @Override
        public FindPath orderByAsc(String... columns) {
            arguments[ORDER_ASC_INDEX] = columns;
            return this;
        }

        @Override
        public FindPath orderByDesc(String... columns) {
            arguments[ORDER_DSC_INDEX] = columns;
            return this;
        }

        /**
         * Grouping and aggregates are not available on paths; each of these throws
         * UnsupportedOperationException when called, before render is reached.
         */
        @Override
        public FindPath groupBy(String... columns) {
            throw new UnsupportedOperationException();
        }

        @Override
        public FindPath sum(String column, String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public FindPath avg(String column, String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public FindPath max(String column, String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public FindPath min(String column, String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public FindPath count(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public FindPath count(String column, String alias) {
            throw new UnsupportedOperationException();
        }

        /**
         * Only a plain limit is kept, in LIMIT; a later call replaces it.
         */
        @Override
        public FindPath limit(int limit) {
            arguments[LIMIT_INDEX] = limit;
            return this;
        }

        /**
         * Throws UnsupportedOperationException because the array has no slot for a skip value.
         */
        @Override
        public FindPath limit(int skip, int limit) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Update wrapper
     *
     * @see Update
     */
    static class UW<M extends Model> implements Update<M> {

        /**
         * Slot numbers for the update renderer: TAG and FROM are set once in the constructor,
         * PREDICATE and SET on each render.
         */
        static final int TAG_INDEX = 0;
        static final int FROM_INDEX = 1;
        static final int PREDICATE_INDEX = 2;
        static final int SET_INDEX = 3;

        final Object[] arguments = new Object[4];
        /**
         * Conditions and assignments pile up in call order. A repeated eq or set adds another
         * entry rather than replacing one, unlike the single-slot setters of the other builders.
         */
        final List<P> predicates = new LinkedList<>();
        final List<P> assigns = new LinkedList<>();
        /**
         * The updateV or updateE renderer, chosen by the factory that built this instance.
         */
        final AlephDialectRender dialectRender;

        /**
         * All four constructors have the same body. The overload chosen depends on whether the
         * targets come as a collection or an array, and the tag is stored in slot 0 as a Class or
         * a String.
         */
        UW(Class<M> tag, AlephDialectRender dialectRender, Collection<?> from) {
            this.dialectRender = dialectRender;
            this.arguments[TAG_INDEX] = tag;
            this.arguments[FROM_INDEX] = from;
        }

        UW(String tag, AlephDialectRender dialectRender, Collection<?> from) {
            this.dialectRender = dialectRender;
            this.arguments[TAG_INDEX] = tag;
            this.arguments[FROM_INDEX] = from;
        }

        UW(Class<M> tag, AlephDialectRender dialectRender, Object from) {
            this.dialectRender = dialectRender;
            this.arguments[TAG_INDEX] = tag;
            this.arguments[FROM_INDEX] = from;
        }

        UW(String tag, AlephDialectRender dialectRender, Object from) {
            this.dialectRender = dialectRender;
            this.arguments[TAG_INDEX] = tag;
            this.arguments[FROM_INDEX] = from;
        }

        // public methods

        @Override
        public String render() {
            // An empty list goes out as null. The lists themselves, not copies, go into the slots,
            // and each render rewrites both slots from their current contents.
            this.arguments[PREDICATE_INDEX] = predicates.isEmpty() ? null : predicates;
            this.arguments[SET_INDEX] = assigns.isEmpty() ? null : assigns;
            return dialectRender.render(arguments);
        }

        /**
         * Each comparison builds its entry with the matching P factory from column and value, then
         * appends it to predicates; a null value is passed on as is.
         */
        @Override
        public <R extends Serializable> Update<M> eq(SerializableFunction<M, R> column, R value) {
            predicates.add(P.eq(column, value));
            return this;
        }

        /**
         * The boolean forms add a condition only when it applies: eq(false, col, v) returns this
         * and adds nothing, while eq(true, col, v) acts like eq(col, v).
         */
        @Override
        public <R extends Serializable> Update<M> eq(boolean condition, SerializableFunction<M, R> column, R value) {
            if (!condition)
                return this;
            return eq(column, value);
        }

        @Override
        public <R extends Serializable> Update<M> eq(String column, R value) {
            predicates.add(P.eq(column, value));
            return this;
        }

        @Override
        public <R extends Serializable> Update<M> eq(boolean condition, String column, R value) {
            if (!condition)
                return this;
            return eq(column, value);
        }

        /**
         * ne, gt, ge, lt and le follow the same pattern as eq: each plain form appends one entry,
         * and each boolean form skips the append when the flag is false.
         */
        @Override
        public <R extends Serializable> Update<M> ne(SerializableFunction<M, R> column, R value) {
            predicates.add(P.ne(column, value));
            return this;
        }

        @Override
        public <R extends Serializable> Update<M> ne(boolean condition, SerializableFunction<M, R> column, R value) {
            if (!condition)
                return this;
            return ne(column, value);
        }

        @Override
        public <R extends Serializable> Update<M> ne(String column, R value) {
            predicates.add(P.ne(column, value));
            return this;
        }

        @Override
        public <R extends Serializable> Update<M> ne(boolean condition, String column, R value) {
            if (!condition)
                return this;
            return ne(column, value);
        }

        @Override
        public <R extends Serializable> Update<M> gt(SerializableFunction<M, R> column, R value) {
            predicates.add(P.gt(column, value));
            return this;
        }

        @Override
        public <R extends Serializable> Update<M> gt(boolean condition, SerializableFunction<M, R> column, R value) {
            if (!condition)
                return this;
            return gt(column, value);
        }

        @Override
        public <R extends Serializable> Update<M> gt(String column, R value) {
            predicates.add(P.gt(column, value));
            return this;
        }

        @Override
        public <R extends Serializable> Update<M> gt(boolean condition, String column, R value) {
            if (!condition)
                return this;
            return gt(column, value);
        }

        @Override
        public <R extends Serializable> Update<M> ge(SerializableFunction<M, R> column, R value) {
            predicates.add(P.ge(column, value));
            return this;
        }

        @Override
        public <R extends Serializable> Update<M> ge(boolean condition, SerializableFunction<M, R> column, R value) {
            if (!condition)
                return this;
            return ge(column, value);
        }

        @Override
        public <R extends Serializable> Update<M> ge(String column, R value) {
            predicates.add(P.ge(column, value));
            return this;
        }

        @Override
        public <R extends Serializable> Update<M> ge(boolean condition, String column, R value) {
            if (!condition)
                return this;
            return ge(column, value);
        }

        @Override
        public <R extends Serializable> Update<M> lt(SerializableFunction<M, R> column, R value) {
            predicates.add(P.lt(column, value));
            return this;
        }

        @Override
        public <R extends Serializable> Update<M> lt(boolean condition, SerializableFunction<M, R> column, R value) {
            if (!condition)
                return this;
            return lt(column, value);
        }

        @Override
        public <R extends Serializable> Update<M> lt(String column, R value) {
            predicates.add(P.lt(column, value));
            return this;
        }

        @Override
        public <R extends Serializable> Update<M> lt(boolean condition, String column, R value) {
            if (!condition)
                return this;
            return lt(column, value);
        }

        @Override
        public <R extends Serializable> Update<M> le(SerializableFunction<M, R> column, R value) {
            predicates.add(P.le(column, value));
            return this;
        }

        @Override
        public <R extends Serializable> Update<M> le(boolean condition, SerializableFunction<M, R> column, R value) {
            if (!condition)
                return this;
            return le(column, value);
        }

        @Override
        public <R extends Serializable> Update<M> le(String column, R value) {
            predicates.add(P.le(column, value));
            return this;
        }

        @Override
        public <R extends Serializable> Update<M> le(boolean condition, String column, R value) {
            if (!condition)
                return this;
            return le(column, value);
        }

        /**
         * isNull and notNull take only a column; their entries go into the same predicates list as
         * the comparisons, in call order.
         */
        @Override
        public Update<M> isNull(String column) {
            predicates.add(P.isNull(column));
            return this;
        }

        @Override
        public Update<M> isNull(boolean condition, String column) {
            if (!condition)
                return this;
            return isNull(column);
        }

        @Override
        public Update<M> isNull(SerializableFunction<M, ? extends Serializable> column) {
            predicates.add(P.isNull(column));
            return this;
        }

        @Override
        public Update<M> isNull(boolean condition, SerializableFunction<M, ? extends Serializable> column) {
            if (!condition)
                return this;
            return isNull(column);
        }

        @Override
        public Update<M> notNull(String column) {
            predicates.add(P.notNull(column));
            return this;
        }

        @Override
        public Update<M> notNull(boolean condition, String column) {
            if (!condition)
                return this;
            return notNull(column);
        }

        @Override
        public Update<M> notNull(SerializableFunction<M, ? extends Serializable> column) {
            predicates.add(P.notNull(column));
            return this;
        }

        @Override
        public Update<M> notNull(boolean condition, SerializableFunction<M, ? extends Serializable> column) {
            if (!condition)
                return this;
            return notNull(column);
        }

        /**
         * Assignments go to their own list, so render can place them in the SET slot apart from
         * the conditions.
         */
        @Override
        public <R extends Serializable> Update<M> set(SerializableFunction<M, R> column, R value) {
            assigns.add(P.set(column, value));
            return this;
        }

        /**
         * A false flag skips the assignment and leaves assigns unchanged.
         */
        @Override
        public <R extends Serializable> Update<M> set(boolean condition, SerializableFunction<M, R> column, R value) {
            if (!condition)
                return this;
            return set(column, value);
        }

        @Override
        public <R extends Serializable> Update<M> set(String column, R value) {
            assigns.add(P.set(column, value));
            return this;
        }

        @Override
        public <R extends Serializable> Update<M> set(boolean condition, String column, R value) {
            if (!condition)
                return this;
            return set(column, value);
        }
    }

    /**
     * Fetch wrapper
     *
     * @see Fetch
     */
    static class FW<M extends Model> implements Fetch<M> {

        /**
         * Slot numbers for the fetch renderer; each setter fills one slot, and a repeat call
         * replaces the earlier value.
         */
        static final int TAG_INDEX = 0;
        static final int FROM_INDEX = 1;
        static final int SELECTION_INDEX = 2;
        static final int GROUP_BY_INDEX = 3;
        static final int COUNT_INDEX = 4;
        static final int SUM_INDEX = 5;
        static final int AVG_INDEX = 6;
        static final int MAX_INDEX = 7;
        static final int MIN_INDEX = 8;
        static final int ORDER_ASC_INDEX = 9;
        static final int ORDER_DSC_INDEX = 10;
        static final int SKIP_INDEX = 11;
        static final int LIMIT_INDEX = 12;

        /**
         * No slot is filled at render time; render sends the array as the setters left it.
         */
        final Object[] arguments = new Object[13];
        final AlephDialectRender dialectRender;
        /**
         * SCHEMA_V or SCHEMA_E, fixed in the constructor and stamped on each selection made by
         * select.
         */
        final int schema;

        FW(Class<M> tag, AlephDialectRender dialectRender, Collection<?> from) {
            this.dialectRender = dialectRender;
            // The renderer decides the schema given to selections: SCHEMA_V for the fetchV renderer
            // and SCHEMA_E for any other, which here means fetchE.
            this.schema = dialectRender.equals(AlephDialectRender.fetchV) ? AlephRendererSchema.SCHEMA_V : AlephRendererSchema.SCHEMA_E;
            this.arguments[TAG_INDEX] = tag;
            this.arguments[FROM_INDEX] = from;
        }

        FW(String tag, AlephDialectRender dialectRender, Collection<?> from) {
            this.dialectRender = dialectRender;
            this.schema = dialectRender.equals(AlephDialectRender.fetchV) ? AlephRendererSchema.SCHEMA_V : AlephRendererSchema.SCHEMA_E;
            this.arguments[TAG_INDEX] = tag;
            this.arguments[FROM_INDEX] = from;
        }

        /**
         * Reached from the varargs factories: the id or edge array itself is stored in the FROM
         * slot.
         */
        FW(Class<M> tag, AlephDialectRender dialectRender, Object from) {
            this.dialectRender = dialectRender;
            this.schema = dialectRender.equals(AlephDialectRender.fetchV) ? AlephRendererSchema.SCHEMA_V : AlephRendererSchema.SCHEMA_E;
            this.arguments[TAG_INDEX] = tag;
            this.arguments[FROM_INDEX] = from;
        }

        FW(String tag, AlephDialectRender dialectRender, Object from) {
            this.dialectRender = dialectRender;
            this.schema = dialectRender.equals(AlephDialectRender.fetchV) ? AlephRendererSchema.SCHEMA_V : AlephRendererSchema.SCHEMA_E;
            this.arguments[TAG_INDEX] = tag;
            this.arguments[FROM_INDEX] = from;
        }

        // public Methods

        @Override
        public String render() {
            // Since nothing is added here, a builder with no further calls renders with only TAG
            // and FROM set.
            return dialectRender.render(arguments);
        }

        /**
         * A null array throws NullPointerException first; otherwise the names are wrapped by
         * T.select and stamped with this builder's schema before being stored.
         */
        @Override
        public Fetch<M> select(String... columns) {
            Objects.requireNonNull(columns, "columns must not be null.");
            arguments[SELECTION_INDEX] = com.rallavex.aleph.core.condition.common.T.select(columns).schema(schema);
            return this;
        }

        /**
         * Function columns follow the same path; selecting again replaces the earlier selection.
         */
        @Override
        public <R extends Serializable> Fetch<M> select(SerializableFunction<M, R>... columns) {
            Objects.requireNonNull(columns, "columns must not be null.");
            arguments[SELECTION_INDEX] = com.rallavex.aleph.core.condition.common.T.select(columns).schema(schema);
            return this;
        }

        /**
         * Every FW setter rejects null arguments with NullPointerException when called, whereas TW
         * stores whatever it is given.
         */
        @Override
        public Fetch<M> groupBy(String... columns) {
            Objects.requireNonNull(columns, "columns must not be null.");
            arguments[GROUP_BY_INDEX] = columns;
            return this;
        }

        /**
         * Only the alias is required; the column position holds null, as in TW's count(alias).
         */
        @Override
        public Fetch<M> count(String alias) {
            Objects.requireNonNull(alias, "alias must not be null.");
            arguments[COUNT_INDEX] = new Object[] { null , alias };
            return this;
        }

        @Override
        public Fetch<M> count(String column, String alias) {
            Objects.requireNonNull(column, "column must not be null.");
            Objects.requireNonNull(alias, "alias must not be null.");
            arguments[COUNT_INDEX] = new Object[] { column, alias };
            return this;
        }

        @Override
        public <R extends Serializable> Fetch<M> count(SerializableFunction<M, R> column, String alias) {
            Objects.requireNonNull(column, "column must not be null.");
            Objects.requireNonNull(alias, "alias must not be null.");
            arguments[COUNT_INDEX] = new Object[] { column, alias };
            return this;
        }

        /**
         * String aggregates store a String[] pair of column then alias; the function forms below
         * use Object[] in the same order and share the slot.
         */
        @Override
        public Fetch<M> sum(String column, String alias) {
            Objects.requireNonNull(column, "column must not be null.");
            Objects.requireNonNull(alias, "alias must not be null.");
            arguments[SUM_INDEX] = new String[] { column, alias };
            return this;
        }

        @Override
        public Fetch<M> avg(String column, String alias) {
            Objects.requireNonNull(column, "column must not be null.");
            Objects.requireNonNull(alias, "alias must not be null.");
            arguments[AVG_INDEX] = new String[] { column, alias };
            return this;
        }

        @Override
        public Fetch<M> max(String column, String alias) {
            Objects.requireNonNull(column, "column must not be null.");
            Objects.requireNonNull(alias, "alias must not be null.");
            arguments[MAX_INDEX] = new String[] { column, alias };
            return this;
        }

        @Override
        public Fetch<M> min(String column, String alias) {
            Objects.requireNonNull(column, "column must not be null.");
            Objects.requireNonNull(alias, "alias must not be null.");
            arguments[MIN_INDEX] = new String[] { column, alias };
            return this;
        }

        /**
         * Function aggregates replace any String aggregate set for the same slot, and the reverse
         * holds too.
         */
        @Override
        public <R extends Number> Fetch<M> sum(SerializableFunction<M, R> column, String alias) {
            Objects.requireNonNull(column, "column must not be null.");
            Objects.requireNonNull(alias, "alias must not be null.");
            arguments[SUM_INDEX] = new Object[] { column, alias };
            return this;
        }

        @Override
        public <R extends Number> Fetch<M> avg(SerializableFunction<M, R> column, String alias) {
            Objects.requireNonNull(column, "column must not be null.");
            Objects.requireNonNull(alias, "alias must not be null.");
            arguments[AVG_INDEX] = new Object[] { column, alias };
            return this;
        }

        @Override
        public <R extends Number> Fetch<M> max(SerializableFunction<M, R> column, String alias) {
            Objects.requireNonNull(column, "column must not be null.");
            Objects.requireNonNull(alias, "alias must not be null.");
            arguments[MAX_INDEX] = new Object[] { column, alias };
            return this;
        }

        @Override
        public <R extends Number> Fetch<M> min(SerializableFunction<M, R> column, String alias) {
            Objects.requireNonNull(column, "column must not be null.");
            Objects.requireNonNull(alias, "alias must not be null.");
            arguments[MIN_INDEX] = new Object[] { column, alias };
            return this;
        }

        /**
         * Function group-by columns share the slot with the String form, so the later call wins.
         */
        @Override
        public <R extends Serializable> Fetch<M> groupBy(SerializableFunction<M, R>... columns) {
            Objects.requireNonNull(columns, "columns must not be null.");
            arguments[GROUP_BY_INDEX] = columns;
            return this;
        }

        /**
         * Ascending and descending orders have separate slots and may both be set.
         */
        @Override
        public Fetch<M> orderByAsc(String... columns) {
            Objects.requireNonNull(columns, "columns must not be null.");
            arguments[ORDER_ASC_INDEX] = columns;
            return this;
        }

        @Override
        public Fetch<M> orderByDesc(String... columns) {
            Objects.requireNonNull(columns, "columns must not be null.");
            arguments[ORDER_DSC_INDEX] = columns;
            return this;
        }

        @Override
        public <R extends Serializable> Fetch<M> orderByAsc(SerializableFunction<M, R>... columns) {
            Objects.requireNonNull(columns, "columns must not be null.");
            arguments[ORDER_ASC_INDEX] = columns;
            return this;
        }

        @Override
        public <R extends Serializable> Fetch<M> orderByDesc(SerializableFunction<M, R>... columns) {
            Objects.requireNonNull(columns, "columns must not be null.");
            arguments[ORDER_DSC_INDEX] = columns;
            return this;
        }

        /**
         * limit(n) is limit(0, n): SKIP 0, LIMIT n.
         */
        @Override
        public Fetch<M> limit(int limit) {
            return limit(0, limit);
        }

        /**
         * Both values are stored without range checks.
         */
        @Override
        public Fetch<M> limit(int skip, int limit) {
            arguments[SKIP_INDEX] = skip;
            arguments[LIMIT_INDEX] = limit;
            return this;
        }
    }

}
