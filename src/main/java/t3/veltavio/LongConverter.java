/*
 * Converts field values to long numbers. Text that does not parse falls to the base class, which
 * throws ActionBar.
 */
package t3.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

class LongConverter extends ValueConverter {
    @Override
    public Object convertDate(Date date) {
        return date != null ? date.getTime() : 0L;
    }

    @Override
    public Object convertInteger(Integer i) {
        return i.longValue();
    }

    @Override
    public Object convertLong(Long l) {
        return l;
    }

    @Override
    public Object convertBoolean(Boolean b) {
        return b != null && b ? 1 : 0;
    }

    @Override
    public Object convertDouble(Double d) {
        // The fraction is dropped toward zero: 3.9 gives 3, and -3.9 gives -3.
        return d.longValue();
    }

    @Override
    public Object convertString(String s) {
        // Null or empty text gives 0 and "42" gives 42, while "4.2" fails Long.parseLong and
        // reaches the base class.
        if (Strings.isNullOrEmpty(s)) {
            return 0;
        }
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return super.convertString(s);
        }
    }

    @Override
    public Object convertDecimal(BigDecimal bigDecimal) {
        // BigDecimal.longValue drops the fraction, and a value beyond the long range keeps only
        // its low 64 bits.
        return bigDecimal.longValue();
    }
}
