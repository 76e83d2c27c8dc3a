package t3.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Converts any value to its text; null stays null.
 */
class StringConverter extends ValueConverter {

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    @Override
    public Object convertString(String s) {
        return s;
    }

    @Override
    public Object convertBoolean(Boolean b) {
        return text(b);
    }

    @Override
    public Object convertDate(Date date) {
        return date == null ? null : date.toInstant().toString();
    }

    @Override
    public Object convertDouble(Double d) {
        return text(d);
    }

    @Override
    public Object convertInteger(Integer i) {
        return text(i);
    }

    @Override
    public Object convertJson(JsonElement element) {
        return text(element);
    }

    @Override
    public Object convertLong(Long l) {
        return text(l);
    }

    @Override
    public Object convertDecimal(BigDecimal bigDecimal) {
        return bigDecimal == null ? null : bigDecimal.toPlainString();
    }
}
