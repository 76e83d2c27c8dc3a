package app.utils;

import java.math.BigDecimal;

/**
 * Formats float values for shell output: plain decimal notation, no exponent.
 */
public class FloatFormatter {

    private FloatFormatter() {
    }

    public static String format(Float value) {
        if (value.isNaN() || value.isInfinite()) {
            return value.toString();
        }
        // Float.toString gives the shortest digits that identify the value; BigDecimal drops the exponent.
        return new BigDecimal(value.toString()).toPlainString();
    }
}
