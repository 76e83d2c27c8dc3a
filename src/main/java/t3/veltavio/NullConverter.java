/*
 * Maps every input of the nine supported kinds to null, whatever its value. Because it overrides
 * all of the conversion methods, it never throws ActionBar the way the base class does.
 * ValueConverter registers it for the NULL field type.
 */
package t3.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;

class NullConverter extends ValueConverter {

    @Override
    public Object convertString(String s) {
        return null;
    }

    @Override
    public Object convertBoolean(Boolean b) {
        return null;
    }

    @Override
    public Object convertBinary(byte[] bytes) {
        return null;
    }

    @Override
    public Object convertDate(Date date) {
        return null;
    }

    @Override
    public Object convertDouble(Double d) {
        return null;
    }

    @Override
    public Object convertInteger(Integer i) {
        return null;
    }

    @Override
    public Object convertJson(JsonElement element) {
        return null;
    }

    @Override
    public Object convertLong(Long l) {
        return null;
    }

    @Override
    public Object convertDecimal(BigDecimal bigDecimal) {
        return null;
    }
}
