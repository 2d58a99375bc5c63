package com.rallavex.aleph.core.extesion.func;

/**
 * Rethrows a throwable without the compiler requiring it to be declared.
 */
@SuppressWarnings("unchecked")
final class SneakyThrowUtil {

  private SneakyThrowUtil() {
  }

  /**
   * The cast is unchecked under erasure, so t is thrown as-is; R lets a call stand in return
   * position.
   */
  static <T extends Exception, R> R sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }

}
