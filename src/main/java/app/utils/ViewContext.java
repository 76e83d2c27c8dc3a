/*
 * Functional interface for a block of work whose run may throw any Throwable, checked or
 * unchecked.
 */
package app.utils;

@FunctionalInterface
public interface ViewContext {
  void run() throws Throwable;
}
