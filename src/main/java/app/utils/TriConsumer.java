/*
 * Declares a side-effecting callback that takes three arguments, with andThen to chain a second
 * callback over the same arguments.
 */
package app.utils;

import java.util.Objects;

/**
 * Represents an operation that accepts three input arguments and returns no
 * result. This is the three-arity specialization of {@link BiConsumer}. Unlike
 * most other functional interfaces, {@code TriConsumer} is expected to operate via
 * side-effects.
 *
 *
 */
@FunctionalInterface
public interface TriConsumer<T, U, V> {

    /**
     * Performs this operation on the given arguments.
     *
     * @param t the first input argument
     * @param u the second input argument
     * @param v the third input argument
     */
    void accept(T t, U u, V v);

    /**
     * Returns a composed {@code TriConsumer} that performs, in sequence, this
     * operation followed by the {@code after} operation. If performing either
     * operation throws an exception, it is relayed to the caller of the
     * composed operation. If performing this operation throws an exception,
     * the {@code after} operation will not be performed.
     *
     * @param after
     *            the operation to perform after this operation
     * @return a composed {@code TriConsumer} that performs in sequence this
     *         operation followed by the {@code after} operation
     * @throws NullPointerException
     *             if {@code after} is null
     */
    default TriConsumer<T, U, V> andThen(TriConsumer<? super T, ? super U, ? super V> after) {
        // Checked when composing, so a null after fails here rather than on the first accept.
        Objects.requireNonNull(after);

        // The returned lambda captures this and after, and both receive the same t, u and v;
        // composition can repeat, e.g. a.andThen(b).andThen(c) runs a, b, then c.
        return (t, u, v) -> {
            accept(t, u, v);
            after.accept(t, u, v);
        };
    }
}
