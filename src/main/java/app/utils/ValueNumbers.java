package app.utils;

import java.math.BigDecimal;
import java.util.Optional;

import org.bson.BsonDecimal128;
import org.bson.BsonNumber;
import org.bson.types.Decimal128;

/**
 * Reads numbers out of raw BSON values and converts them between Java number classes.
 */
public final class ValueNumbers {

    private ValueNumbers() {
    }

    /** The value as a number when it is one, Java or BSON; empty otherwise. */
    public static Optional<Number> toNumber(Object value) {
        if (value instanceof Decimal128) {
            return Optional.of(((Decimal128) value).bigDecimalValue());
        }
        if (value instanceof Number) {
            return Optional.of((Number) value);
        }
        if (value instanceof BsonDecimal128) {
            return Optional.of(((BsonDecimal128) value).decimal128Value().bigDecimalValue());
        }
        if (value instanceof BsonNumber) {
            return Optional.of(((BsonNumber) value).doubleValue());
        }
        return Optional.empty();
    }

    /** The number as an instance of the given class: Double, Float, Long, Integer, Short, Byte or BigDecimal. */
    public static Number convert(Class<?> type, Number number) {
        if (type == Double.class) {
            return number.doubleValue();
        } else if (type == Float.class) {
            return number.floatValue();
        } else if (type == Long.class) {
            return number.longValue();
        } else if (type == Integer.class) {
            return number.intValue();
        } else if (type == Short.class) {
            return number.shortValue();
        } else if (type == Byte.class) {
            return number.byteValue();
        } else if (type == BigDecimal.class) {
            return number instanceof BigDecimal ? number : new BigDecimal(number.toString());
        }
        throw new IllegalArgumentException("Unsupported number type: " + type);
    }
}
