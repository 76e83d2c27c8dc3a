package t3.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Converter for fields of no single type (undefined, unknown, mixed): every value is kept as it
 * is, JSON as documents.
 */
class NodeContentProvider extends ValueConverter {

    @Override
    public Object convertString(String s) {
        return s;
    }

    @Override
    public Object convertBoolean(Boolean b) {
        return b;
    }

    @Override
    public Object convertBinary(byte[] bytes) {
        return new BinaryConverter().convertBinary(bytes);
    }

    @Override
    public Object convertDate(Date date) {
        return date;
    }

    @Override
    public Object convertDouble(Double d) {
        return d;
    }

    @Override
    public Object convertInteger(Integer i) {
        return i;
    }

    @Override
    public Object convertJson(JsonElement element) {
        return new DocumentConverter().convertJson(element);
    }

    @Override
    public Object convertLong(Long l) {
        return l;
    }

    @Override
    public Object convertDecimal(BigDecimal bigDecimal) {
        return new DecimalConverter().convertDecimal(bigDecimal);
    }
}
