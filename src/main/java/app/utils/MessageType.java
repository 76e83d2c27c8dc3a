package app.utils;

import java.util.Optional;

/**
 * Looks up enum constants by their ordinal, e.g. from a combo box's selection index.
 */
public final class MessageType {

    private MessageType() {
    }

    /** The constant with the given ordinal, or empty when the ordinal is out of range. */
    public static <E extends Enum<E>> Optional<E> fromOrdinal(Class<E> type, int ordinal) {
        E[] constants = type.getEnumConstants();
        return ordinal >= 0 && ordinal < constants.length ? Optional.of(constants[ordinal]) : Optional.empty();
    }
}
