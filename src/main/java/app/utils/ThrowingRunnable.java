package app.utils;

/**
 * Like {@link Runnable}, but {@code run} may throw a checked exception.
 */
@FunctionalInterface
public interface ThrowingRunnable { void run() throws Exception; }
