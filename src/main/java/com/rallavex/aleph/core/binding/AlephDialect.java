/*
 * Implements the built-in save, update, delete and select operations that a mapper call can be
 * dispatched to, as two enums, V and E, of the single-method AlephDialect interface, each holding
 * the same eight constants. A caller passes the session, the model's MappedDefinition and the raw
 * method arguments. Each constant inspects args[0] and, when it is null (or, for the batch forms,
 * an empty collection), logs a warning and returns a fixed default. Otherwise it builds a
 * statement, either rendered through AlephDialectRender from definition.tag or rendered by a
 * caller-built Update or Query, and hands it to the matching AlephSession method. The two enums
 * differ only in which render variants they use and in the extra flag V passes when deleting.
 */
package com.rallavex.aleph.core.binding;

import com.rallavex.aleph.core.condition.Query;
import com.rallavex.aleph.core.condition.Update;
import com.rallavex.aleph.core.session.AlephSession;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * aleph 提供的 save、update、delete、select 等基础方法的实现，入参为空时记录警告并返回默认结果。
 */
@FunctionalInterface
interface AlephDialect {
    /**
     * Interface fields are implicitly public static final, so this one logger is shared by every
     * constant of V and E.
     */
    Logger LOG = LoggerFactory.getLogger(AlephDialect.class);
    /**
     * @param session {@link AlephSession}
     * @param definition {@link MappedDefinition}
     * @param args 方法入参
     * @return 方法处理结果
     */
    Object execute(final AlephSession session,
                   final MappedDefinition definition,
                   final Object[] args);

    /**
     * Every constant reads args[0], so args must hold at least one element; an empty array fails
     * with ArrayIndexOutOfBoundsException before any null check runs.
     */
    enum V implements AlephDialect {
        save {
            @Override
            public Object execute(final AlephSession session, final MappedDefinition definition, final Object[] args) {
                // A null argument is treated as nothing to save: the call reports true without
                // touching the session.
                if (args[0] == null) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return true;
                }

                // An empty collection is caught here too, so the renderer never builds an insert
                // with no rows; a single model that is not a collection passes straight through.
                if (args[0] instanceof Collection && ((Collection) args[0]).isEmpty()) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return true;
                }

                // saveV renders the insert for definition.tag from either one model or a
                // collection, and whatever the session returns is passed back unchanged.
                return session.save(AlephDialectRender.saveV.render(definition.tag, args[0]));
            }
        },

        update {
            @Override
            public Object execute(final AlephSession session, final MappedDefinition definition, final Object[] args) {
                // There is no empty-collection check here because args[0] is expected to be an
                // Update condition rather than a collection.
                if (args[0] == null) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return true;
                }

                // The cast means any non-null argument that is not an Update fails with
                // ClassCastException; the statement comes entirely from the Update's own render,
                // and definition is not used.
                return session.update(((Update) args[0]).render());
            }
        },

        deleteById {
            @Override
            public Object execute(final AlephSession session, final MappedDefinition definition, final Object[] args) {
                if (args[0] == null) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return true;
                }

                // The second argument, when the call supplies one, is passed to deleteV as is, and
                // a one-argument call passes true instead; for example args {5} renders with (tag,
                // 5, true) while args {5, false} renders with (tag, 5, false).
                return session.delete(AlephDialectRender.deleteV.render(definition.tag, args[0], args.length > 1 ? args[1] : true));
            }
        },

        deleteByIds {
            @Override
            public Object execute(final AlephSession session, final MappedDefinition definition, final Object[] args) {
                if (args[0] == null) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return true;
                }

                // Unlike deleteById, an empty id collection also returns true early; a value that
                // is not a collection still reaches deleteV.
                if (args[0] instanceof Collection && ((Collection) args[0]).isEmpty()) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return true;
                }

                // The flag follows the same rule as in deleteById: args[1] if present, otherwise
                // true.
                return session.delete(AlephDialectRender.deleteV.render(definition.tag, args[0], args.length > 1 ? args[1] : true));
            }
        },

        selectById {
            @Override
            public Object execute(final AlephSession session, final MappedDefinition definition, final Object[] args) {
                // For a single-row lookup the fallback for a null id is null, not true or an empty
                // container.
                if (args[0] == null) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return null;
                }

                // definition.mappedEntityType tells the session which model class to map the row
                // into.
                return session.selectOne(AlephDialectRender.selectV.render(definition.tag, args[0]), definition.mappedEntityType);
            }
        },

        selectByIds {
            @Override
            public Object execute(final AlephSession session, final MappedDefinition definition, final Object[] args) {
                // List lookups fall back to an empty list rather than null, both for a null and
                // for an empty id collection.
                if (args[0] == null) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return Collections.emptyList();
                }

                if (args[0] instanceof Collection && ((Collection) args[0]).isEmpty()) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return Collections.emptyList();
                }

                return session.selectList(AlephDialectRender.selectV.render(definition.tag, args[0]), definition.mappedEntityType);
            }
        },

        selectOne {
            @Override
            public Object execute(AlephSession session, MappedDefinition definition, Object[] args) {
                if (args[0] == null) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return Optional.empty();
                }

                // Optional.ofNullable turns a null from selectOne into Optional.empty, the same
                // value returned for a null Query.
                return Optional.ofNullable(session.selectOne(((Query) args[0]).render(), definition.mappedEntityType));
            }
        },

        selectList {
            @Override
            public Object execute(AlephSession session, MappedDefinition definition, Object[] args) {
                if (args[0] == null) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return Collections.emptyList();
                }

                // Like update, the Query renders its own statement; only the model type comes from
                // definition.
                return session.selectList(((Query) args[0]).render(), definition.mappedEntityType);
            }
        }

    }

    /**
     * Same eight operations as V with the same null and empty fallbacks, but rendering through the
     * saveE, deleteE and selectE variants.
     */
    enum E implements AlephDialect {
        save {
            @Override
            public Object execute(final AlephSession session, final MappedDefinition definition, final Object[] args) {
                if (args[0] == null) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return true;
                }

                if (args[0] instanceof Collection && ((Collection) args[0]).isEmpty()) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return true;
                }

                // Using saveE instead of saveV is the only difference from V.save.
                return session.save(AlephDialectRender.saveE.render(definition.tag, args[0]));
            }
        },

        update {
            @Override
            public Object execute(final AlephSession session, final MappedDefinition definition, final Object[] args) {
                if (args[0] == null) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return true;
                }

                return session.update(((Update) args[0]).render());
            }
        },

        deleteById {
            @Override
            public Object execute(final AlephSession session, final MappedDefinition definition, final Object[] args) {
                if (args[0] == null) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return true;
                }

                // deleteE takes only the tag and the id, so unlike V no second argument is read
                // and any extra arguments are ignored.
                return session.delete(AlephDialectRender.deleteE.render(definition.tag, args[0]));
            }
        },

        deleteByIds {
            @Override
            public Object execute(final AlephSession session, final MappedDefinition definition, final Object[] args) {
                if (args[0] == null) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return true;
                }

                // An empty id collection short-circuits to true, just as in V.deleteByIds.
                if (args[0] instanceof Collection && ((Collection) args[0]).isEmpty()) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return true;
                }

                // The batch delete uses the same deleteE call as deleteById; the renderer receives
                // the whole collection as args[0].
                return session.delete(AlephDialectRender.deleteE.render(definition.tag, args[0]));
            }
        },

        selectById {
            @Override
            public Object execute(final AlephSession session, final MappedDefinition definition, final Object[] args) {
                if (args[0] == null) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return null;
                }

                // selectE renders the lookup for one id, and the row is mapped to
                // mappedEntityType.
                return session.selectOne(AlephDialectRender.selectE.render(definition.tag, args[0]), definition.mappedEntityType);
            }
        },

        selectByIds {
            @Override
            public Object execute(final AlephSession session, final MappedDefinition definition, final Object[] args) {
                if (args[0] == null) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return Collections.emptyList();
                }

                if (args[0] instanceof Collection && ((Collection) args[0]).isEmpty()) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return Collections.emptyList();
                }

                // The same selectE renderer as selectById, here given the whole id collection and
                // read back with selectList.
                return session.selectList(AlephDialectRender.selectE.render(definition.tag, args[0]), definition.mappedEntityType);
            }
        },

        selectOne {
            @Override
            public Object execute(AlephSession session, MappedDefinition definition, Object[] args) {
                if (args[0] == null) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return Optional.empty();
                }

                // Identical to V.selectOne: the Query renders itself, and a null result becomes
                // Optional.empty.
                return Optional.ofNullable(session.selectOne(((Query) args[0]).render(), definition.mappedEntityType));
            }
        },

        selectList {
            @Override
            public Object execute(AlephSession session, MappedDefinition definition, Object[] args) {
                if (args[0] == null) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("[WARNING] Attempt to invoke with empty argument.");
                    }
                    return Collections.emptyList();
                }

                // Identical to V.selectList; the Query, not the dialect, decides the statement.
                return session.selectList(((Query) args[0]).render(), definition.mappedEntityType);
            }
        }

    }
}
