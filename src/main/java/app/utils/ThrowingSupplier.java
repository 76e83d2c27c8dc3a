/*
 * Supplier-like functional interface whose get may throw any Throwable, checked ones included.
 */
package app.utils;

@FunctionalInterface
public interface ThrowingSupplier {
    Object get() throws Throwable;
}
