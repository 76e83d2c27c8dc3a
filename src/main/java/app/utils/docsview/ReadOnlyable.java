/*
 * Read-only flag with isWritable always defined as its negation, so implementations supply only
 * isReadOnly.
 */
package app.utils.docsview;

@FunctionalInterface
public interface ReadOnlyable {

    boolean isReadOnly();

    default boolean isWritable() {
        return !isReadOnly();
    }

}
