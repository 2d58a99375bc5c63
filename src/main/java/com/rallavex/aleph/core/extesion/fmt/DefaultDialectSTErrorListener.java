/*
 * Receives StringTemplate's four error callbacks (compile, run, IO and internal) and writes each
 * one to an SLF4J logger at error level, prefixed with its kind. No callback throws or changes
 * state, so it only records errors.
 */
package com.rallavex.aleph.core.extesion.fmt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.stringtemplate.v4.STErrorListener;
import org.stringtemplate.v4.misc.STMessage;

public class DefaultDialectSTErrorListener implements STErrorListener {

    /**
     * Keyed on the STErrorListener interface rather than this class, so entries appear under that
     * logger name.
     */
    static final Logger LOG = LoggerFactory.getLogger(STErrorListener.class);

    @Override
    public void compileTimeError(STMessage msg) {
        LOG.error("compile error {}", msg);
    }

    @Override
    public void runTimeError(STMessage msg) {
        LOG.error("run error {}", msg);
    }

    @Override
    public void IOError(STMessage msg) {
        LOG.error("io error {}", msg);
    }

    @Override
    public void internalError(STMessage msg) {
        LOG.error("internal error {}", msg);
    }
}
