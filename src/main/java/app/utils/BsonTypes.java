package app.utils;

import java.math.BigDecimal;
import java.util.Objects;

import org.bson.types.Decimal128;

/**
 * Comparisons of BSON values that look past the Java type a value happens to be held in.
 */
public class BsonTypes {

    /**
     * True for two numbers of the same value, such as 1 and 1.0.
     */
    public static boolean isNumericEqual(Object a, Object b) {
        BigDecimal x = toDecimal(a);
        BigDecimal y = toDecimal(b);
        return x != null && y != null && x.compareTo(y) == 0;
    }

    /**
     * True for values with equal content, such as arrays or binary data with the same elements.
     */
    public static boolean isEquivalentValue(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }

    private static BigDecimal toDecimal(Object value) {
        try {
            if (value instanceof Decimal128 d)
                return d.isNaN() || d.isInfinite() ? null : d.bigDecimalValue();
            if (value instanceof Double || value instanceof Float)
                return BigDecimal.valueOf(((Number) value).doubleValue());
            if (value instanceof Number n)
                return BigDecimal.valueOf(n.longValue());
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }
}
