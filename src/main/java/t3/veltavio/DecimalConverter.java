package t3.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;

import org.bson.types.Decimal128;

/**
 * Converts values to Decimal128; booleans become 1 or 0 and empty text 0.
 */
class DecimalConverter extends ValueConverter {

    @Override
    public Object convertDecimal(BigDecimal bigDecimal) {
        return bigDecimal == null ? null : new Decimal128(bigDecimal);
    }

    @Override
    public Object convertDouble(Double d) {
        return convertDecimal(BigDecimal.valueOf(d));
    }

    @Override
    public Object convertInteger(Integer i) {
        return convertDecimal(BigDecimal.valueOf(i));
    }

    @Override
    public Object convertLong(Long l) {
        return convertDecimal(BigDecimal.valueOf(l));
    }

    @Override
    public Object convertBoolean(Boolean b) {
        return convertDecimal(b != null && b ? BigDecimal.ONE : BigDecimal.ZERO);
    }

    @Override
    public Object convertString(String s) {
        if (Strings.isNullOrEmpty(s)) {
            return convertDecimal(BigDecimal.ZERO);
        }
        try {
            return convertDecimal(new BigDecimal(s.trim()));
        } catch (NumberFormatException e) {
            return super.convertString(s);
        }
    }
}
