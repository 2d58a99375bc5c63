/*
 * Builds one condition or assignment on a model column, given either as a String name or as a
 * serializable function, and links such nodes into a singly linked chain with or and xor. Each
 * static factory stores the column, an OP tag and an optional value in a new P, and the overloads
 * with a leading boolean return null when it is false. The chain hangs off its head through next,
 * and each node's connection holds the OP that joins it to its successor.
 */
package com.rallavex.aleph.core.condition.common;

import com.rallavex.aleph.core.condition.constants.OP;
import com.rallavex.aleph.core.extesion.func.SerializableFunction;
import com.rallavex.aleph.core.mapper.Model;

import java.io.Serializable;
import java.util.Collection;

public class P<M extends Model> {
    /**
     * Column name, set only by the String constructors; it is null whenever the column was given
     * as a function.
     */
    public final String column;

    /**
     * Column as a serializable function on M, set only by the function constructors, which null
     * column, so at most one of the two is non-null.
     */
    public final SerializableFunction<M, ?> columnFunc;

    /**
     * Operation tag chosen by the factory that built this node, for example OP.ASSIGN from set and
     * OP.EQ from eq.
     */
    public final OP op;

    /**
     * Operand: the compared or assigned value, the Collection for in and notIn, the String for the
     * text matchers, and null for isNull and notNull.
     */
    public final Object value;

    /**
     * No constructor or factory here assigns it, so it stays 0 until a caller sets it directly.
     */
    public int schema;

    /**
     * Following node in the or/xor chain, null on the tail; it is set only through link.
     */
    public P next;

    /**
     * Operator joining this node to next, written by link as OP.OR or OP.XOR; it stays null on the
     * tail.
     */
    public OP connection;

    /**
     * Constructors are package-private, so outside code builds nodes through the static factories;
     * this value-less form serves isNull and notNull.
     */
    P(SerializableFunction<M, ?> columnFunc, OP op) {
        this(columnFunc, op, null);
    }

    P(SerializableFunction<M, ?> columnFunc, OP op, Object value) {
        this.columnFunc = columnFunc;
        this.column = null;
        this.op = op;
        this.value = value;
    }

    /**
     * String counterpart of the value-less form, leaving columnFunc null.
     */
    P(String column, OP op) {
        this(column, op, null);
    }

    P(String column, OP op, Object value) {
        this.columnFunc = null;
        this.column = column;
        this.op = op;
        this.value = value;
    }

    /**
     * Links or at the end of the chain and returns this, the chain's head, so a.or(b).or(c) gives
     * a OR b OR c.
     */
    public P or(P or) {
        return link(or, OP.OR);
    }

    /**
     * Same linking rule as or.
     */
    public P xor(P xor) {
        // Mixed links are allowed: a.or(b).xor(c) leaves a.connection OR, b.connection XOR and
        // c.connection null.
        return link(xor, OP.XOR);
    }

    /**
     * Walks from this to the tail, then sets the tail's next and connection, so each append costs
     * one step per node already linked, and a node that heads its own chain brings that whole
     * chain along. For example, in a.or(b).or(c) the first call walks zero steps and sets a.next=b
     * and a.connection=OR, and the second walks from a to b and sets b.next=c and b.connection=OR.
     * A null node, such as a factory's result for a false condition, sets connection but leaves
     * next null, so the next link reuses the same tail and overwrites it.
     */
    private P link(P node, OP connection) {
        P last = this;
        while (last.next != null) {
            last = last.next;
        }
        last.next = node;
        last.connection = connection;
        return this;
    }

    /**
     * set 修改字段值
     */
    public static <M extends Model, R extends Serializable> P<M> set(boolean condition, SerializableFunction<M, R> func, R val) {
        // A false condition returns null instead of a node, letting callers write optional clauses
        // inline; whoever collects the result has to cope with null.
        if (!condition) {
            return null;
        }
        // OP.ASSIGN marks the node as an assignment, with val as the new value rather than an
        // operand to compare.
        return new P<>(func, OP.ASSIGN, val);
    }

    /**
     * set 修改字段值
     */
    public static <M extends Model, R extends Serializable> P<M> set(SerializableFunction<M, R> func, R val) {
        // Builds directly instead of delegating with true, but the result is the same and is never
        // null.
        return new P<>(func, OP.ASSIGN, val);
    }

    /**
     * The String forms return a raw P, so the model type is not checked for named columns.
     */
    public static <R extends Serializable> P set(boolean condition, String name, R val) {
        if (!condition) {
            return null;
        }
        return new P<>(name, OP.ASSIGN, val);
    }

    public static <R extends Serializable> P set(String name, R val) {
        return new P<>(name, OP.ASSIGN, val);
    }

    public static <M extends Model, R extends Serializable> P<M> eq(boolean condition, SerializableFunction<M, R> func, R val) {
        if (!condition) {
            return null;
        }
        return new P<>(func, OP.EQ, val);
    }

    /**
     * Unlike the other function factories, R here has no Serializable bound, so any value type is
     * accepted.
     */
    public static <M extends Model, R> P<M> eq(SerializableFunction<M, R> func, R val) {
        return new P<>(func, OP.EQ, val);
    }

    public static <R extends Serializable> P eq(boolean condition, String name, R val) {
        if (!condition) {
            return null;
        }

        return new P<>(name, OP.EQ, val);
    }

    /**
     * Delegates with condition true, so it never returns null.
     */
    public static <R extends Serializable> P eq(String name, R val) {
        return eq(true, name, val);
    }

    /**
     * lt, le, gt, ge and ne repeat the eq pattern with their own OP tag: four overloads each, with
     * the two forms that take no condition delegating to their boolean variant with true.
     */
    public static <M extends Model, R extends Serializable> P<M> lt(boolean condition, SerializableFunction<M, R> func, R val) {
        if (!condition) {
            return null;
        }
        return new P<>(func, OP.LT, val);
    }

    public static <M extends Model, R extends Serializable> P<M> lt(SerializableFunction<M, R> func, R val) {
        return lt(true, func, val);
    }

    public static <R extends Serializable> P lt(boolean condition, String name, R val) {
        if (!condition) {
            return null;
        }
        return new P<>(name, OP.LT, val);
    }

    public static <R extends Serializable> P lt(String name, R val) {
        return lt(true, name, val);
    }

    public static <M extends Model, R extends Serializable> P<M> le(boolean condition, SerializableFunction<M, R> func, R val) {
        if (!condition) {
            return null;
        }
        return new P<>(func, OP.LE, val);
    }

    public static <M extends Model, R extends Serializable> P<M> le(SerializableFunction<M, R> func, R val) {
        return le(true, func, val);
    }

    public static <R extends Serializable> P le(boolean condition, String name, R val) {
        if (!condition) {
            return null;
        }
        return new P<>(name, OP.LE, val);
    }

    public static <R extends Serializable> P le(String name, R val) {
        return le(true, name, val);
    }

    public static <M extends Model, R extends Serializable> P<M> gt(boolean condition, SerializableFunction<M, R> func, R val) {
        if (!condition) {
            return null;
        }
        return new P<>(func, OP.GT, val);
    }

    public static <M extends Model, R extends Serializable> P<M> gt(SerializableFunction<M, R> func, R val) {
        return gt(true, func, val);
    }

    public static <R extends Serializable> P gt(boolean condition, String name, R val) {
        if (!condition) {
            return null;
        }
        return new P<>(name, OP.GT, val);
    }

    public static <R extends Serializable> P gt(String name, R val) {
        return gt(true, name, val);
    }

    public static <M extends Model, R extends Serializable> P<M> ge(boolean condition, SerializableFunction<M, R> func, R val) {
        if (!condition) {
            return null;
        }
        return new P<>(func, OP.GE, val);
    }

    public static <M extends Model, R extends Serializable> P<M> ge(SerializableFunction<M, R> func, R val) {
        return ge(true, func, val);
    }

    public static <R extends Serializable> P ge(boolean condition, String name, R val) {
        if (!condition) {
            return null;
        }
        return new P<>(name, OP.GE, val);
    }

    public static <R extends Serializable> P ge(String name, R val) {
        return ge(true, name, val);
    }

    public static <M extends Model, R extends Serializable> P<M> ne(boolean condition, SerializableFunction<M, R> func, R val) {
        if (!condition) {
            return null;
        }
        return new P<>(func, OP.NE, val);
    }

    public static <M extends Model, R extends Serializable> P<M> ne(SerializableFunction<M, R> func, R val) {
        return ne(true, func, val);
    }

    public static <R extends Serializable> P ne(boolean condition, String name, R val) {
        if (!condition) {
            return null;
        }
        return new P<>(name, OP.NE, val);
    }

    public static <R extends Serializable> P ne(String name, R val) {
        return ne(true, name, val);
    }

    /**
     * The Collection is stored by reference as value, so elements added or removed after this call
     * are seen by whoever reads value later; empty and null collections are not rejected here.
     */
    public static <M extends Model, R extends Serializable> P<M> in(boolean condition, SerializableFunction<M, R> func, Collection<R> val) {
        if (!condition) {
            return null;
        }
        return new P<>(func, OP.IN, val);
    }

    public static <M extends Model, R extends Serializable> P<M> in(SerializableFunction<M, R> func, Collection<R> val) {
        return in(true, func, val);
    }

    public static <R extends Serializable> P in(boolean condition, String name, Collection<R> val) {
        if (!condition) {
            return null;
        }
        return new P<>(name, OP.IN, val);
    }

    public static <R extends Serializable> P in(String name, Collection<R> val) {
        return in(true, name, val);
    }

    /**
     * Same storage rule as in, tagged OP.NOT_IN.
     */
    public static <M extends Model, R extends Serializable> P<M> notIn(boolean condition, SerializableFunction<M, R> func, Collection<R> val) {
        if (!condition) {
            return null;
        }
        return new P<>(func, OP.NOT_IN, val);
    }

    public static <M extends Model, R extends Serializable> P<M> notIn(SerializableFunction<M, R> func, Collection<R> val) {
        return notIn(true, func, val);
    }

    public static <R extends Serializable> P notIn(boolean condition, String name, Collection<R> val) {
        if (!condition) {
            return null;
        }
        return new P<>(name, OP.NOT_IN, val);
    }

    public static <R extends Serializable> P notIn(String name, Collection<R> val) {
        return notIn(true, name, val);
    }

    /**
     * Uses the two-argument constructor, so value is null; R only types the column function.
     */
    public static <M extends Model, R extends Serializable> P<M> isNull(boolean condition, SerializableFunction<M, R> func) {
        if (!condition) {
            return null;
        }
        return new P<>(func, OP.ISNULL);
    }

    public static <M extends Model, R extends Serializable> P<M> isNull(SerializableFunction<M, R> func) {
        return isNull(true, func);
    }

    public static P isNull(boolean condition, String name) {
        if (!condition) {
            return null;
        }
        return new P<>(name, OP.ISNULL);
    }

    public static P isNull(String name) {
        return isNull(true, name);
    }

    /**
     * Mirrors isNull, with OP.NOT_NULL and a null value.
     */
    public static <M extends Model, R extends Serializable> P<M> notNull(boolean condition, SerializableFunction<M, R> func) {
        if (!condition) {
            return null;
        }
        return new P<>(func, OP.NOT_NULL);
    }

    public static <M extends Model, R extends Serializable> P<M> notNull(SerializableFunction<M, R> func) {
        return notNull(true, func);
    }

    public static P notNull(boolean condition, String name) {
        if (!condition) {
            return null;
        }
        return new P<>(name, OP.NOT_NULL);
    }

    public static P notNull(String name) {
        return notNull(true, name);
    }

    /**
     * String is final, so R can only be String; the bound ties str's type to the column function's
     * result type, and str is stored as given, with no null check.
     */
    public static <M extends Model, R extends String> P<M> contains(boolean condition, SerializableFunction<M, R> func, R str) {
        if (!condition) {
            return null;
        }

        return new P<>(func, OP.CONTAINS, str);
    }

    public static <M extends Model, R extends String> P<M> contains(SerializableFunction<M, R> func, R str) {
        return contains(true, func, str);
    }

    public static <R extends String> P contains(boolean condition, String name, R str) {
        if (!condition) {
            return null;
        }

        return new P<>(name, OP.CONTAINS, str);
    }

    public static <R extends String> P contains(String name, R str) {
        return contains(true, name, str);
    }

    /**
     * startsWith, notStartsWith, endsWith and notEndsWith follow contains exactly, differing only
     * in the OP tag.
     */
    public static <M extends Model, R extends String> P<M> startsWith(boolean condition, SerializableFunction<M, R> func, R str) {
        if (!condition) {
            return null;
        }

        return new P<>(func, OP.STARTS_WITH, str);
    }

    public static <M extends Model, R extends String> P<M> startsWith(SerializableFunction<M, R> func, R str) {
        return startsWith(true, func, str);
    }

    public static <R extends String> P startsWith(boolean condition, String name, R str) {
        if (!condition) {
            return null;
        }

        return new P<>(name, OP.STARTS_WITH, str);
    }

    public static <R extends String> P startsWith(String name, R str) {
        return startsWith(true, name, str);
    }

    public static <M extends Model, R extends String> P<M> notStartsWith(boolean condition, SerializableFunction<M, R> func, R str) {
        if (!condition) {
            return null;
        }

        return new P<>(func, OP.NOT_STARTS_WITH, str);
    }

    public static <M extends Model, R extends String> P<M> notStartsWith(SerializableFunction<M, R> func, R str) {
        return notStartsWith(true, func, str);
    }

    public static <R extends String> P notStartsWith(boolean condition, String name, R str) {
        if (!condition) {
            return null;
        }

        return new P<>(name, OP.NOT_STARTS_WITH, str);
    }

    public static <R extends String> P notStartsWith(String name, R str) {
        return notStartsWith(true, name, str);
    }

    public static <M extends Model, R extends String> P<M> endsWith(boolean condition, SerializableFunction<M, R> func, R str) {
        if (!condition) {
            return null;
        }

        return new P<>(func, OP.ENDS_WITH, str);
    }

    public static <M extends Model, R extends String> P<M> endsWith(SerializableFunction<M, R> func, R str) {
        return endsWith(true, func, str);
    }

    public static <R extends String> P endsWith(boolean condition, String name, R str) {
        if (!condition) {
            return null;
        }

        return new P<>(name, OP.ENDS_WITH, str);
    }

    public static <R extends String> P endsWith(String name, R str) {
        return endsWith(true, name, str);
    }

    public static <M extends Model, R extends String> P<M> notEndsWith(boolean condition, SerializableFunction<M, R> func, R str) {
        if (!condition) {
            return null;
        }

        return new P<>(func, OP.NOT_ENDS_WITH, str);
    }

    public static <M extends Model, R extends String> P<M> notEndsWith(SerializableFunction<M, R> func, R str) {
        return notEndsWith(true, func, str);
    }

    public static <R extends String> P notEndsWith(boolean condition, String name, R str) {
        if (!condition) {
            return null;
        }

        return new P<>(name, OP.NOT_ENDS_WITH, str);
    }

    /**
     * Like every factory here that takes no condition, it never returns null; this one delegates
     * with true.
     */
    public static <R extends String> P notEndsWith(String name, R str) {
        return notEndsWith(true, name, str);
    }
}
