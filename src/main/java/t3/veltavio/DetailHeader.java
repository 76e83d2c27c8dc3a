package t3.veltavio;

import java.math.BigDecimal;

/**
 * Converts values to Boolean: numbers are true when not zero, text must read true or false.
 */
class DetailHeader extends ValueConverter {

    @Override
    public Object convertBoolean(Boolean b) {
        return b;
    }

    @Override
    public Object convertString(String s) {
        if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
            return Boolean.TRUE;
        } else if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
            return Boolean.FALSE;
        }
        return super.convertString(s);
    }

    @Override
    public Object convertInteger(Integer i) {
        return i != 0;
    }

    @Override
    public Object convertLong(Long l) {
        return l != 0L;
    }

    @Override
    public Object convertDouble(Double d) {
        return d != 0d;
    }

    @Override
    public Object convertDecimal(BigDecimal bigDecimal) {
        return bigDecimal.signum() != 0;
    }
}
