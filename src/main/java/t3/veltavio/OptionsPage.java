package t3.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;

/**
 * Converts values to Integer; booleans become 1 or 0 and empty text 0.
 */
class OptionsPage extends ValueConverter {

    @Override
    public Object convertInteger(Integer i) {
        return i;
    }

    @Override
    public Object convertLong(Long l) {
        return l.intValue();
    }

    @Override
    public Object convertDouble(Double d) {
        return d.intValue();
    }

    @Override
    public Object convertDecimal(BigDecimal bigDecimal) {
        return bigDecimal.intValue();
    }

    @Override
    public Object convertBoolean(Boolean b) {
        return b != null && b ? 1 : 0;
    }

    @Override
    public Object convertString(String s) {
        if (Strings.isNullOrEmpty(s)) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return super.convertString(s);
        }
    }
}
