/*
 * Lets lambdas that throw checked exceptions be used where a java.util.function.Function is
 * required.
 */
package app.sync;

import java.util.function.Function;

@FunctionalInterface
public interface ThrowingFunction<T, R> {
    R call(T t) throws Exception;

    static <T, R> Function<T, R> toFunction(ThrowingFunction<T, R> f) {
        return o -> {
            try {
                return f.call(o);
            } catch (Exception e) {
                // Every Exception, unchecked ones included, is wrapped with the original as its
                // cause; Errors pass through unwrapped.
                throw new RuntimeException(e);
            }
        };
    }
}
