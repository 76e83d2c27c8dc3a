package t3.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;

/**
 * Converts values to Double; booleans become 1 or 0 and empty text 0.
 */
class NumberConverter extends ValueConverter {

    @Override
    public Object convertDouble(Double d) {
        return d;
    }

    @Override
    public Object convertInteger(Integer i) {
        return i.doubleValue();
    }

    @Override
    public Object convertLong(Long l) {
        return l.doubleValue();
    }

    @Override
    public Object convertDecimal(BigDecimal bigDecimal) {
        return bigDecimal.doubleValue();
    }

    @Override
    public Object convertBoolean(Boolean b) {
        return b != null && b ? 1d : 0d;
    }

    @Override
    public Object convertString(String s) {
        if (Strings.isNullOrEmpty(s)) {
            return 0d;
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return super.convertString(s);
        }
    }
}
