/*
 * Returns the first present Optional among its arguments, rewrapped through an identity map, or
 * empty if none is present.
 */
package app.utils;

import java.util.Optional;

public final class OptionalUtils {
    
    private OptionalUtils() {
    }
    
    public static Optional firstPresent(final Optional... optionals) {
        for (final Optional optional : optionals) {
            if (optional.isPresent()) {
                return optional.map(o -> o);
            }
        }
        return Optional.empty();
    }

}
