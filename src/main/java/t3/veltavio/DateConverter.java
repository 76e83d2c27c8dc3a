/*
 * Converts values into java.util.Date. A Date passes through, integer and long values are read as
 * milliseconds since the epoch, and strings fall to the base class, which throws ActionBar.
 */
package t3.veltavio;

import java.util.Date;

class DateConverter extends ValueConverter {

    @Override
    public Object convertDate(Date date) {
        return date;
    }

    @Override
    public Object convertInteger(Integer i) {
        return convertDate(new Date(i.intValue()));
    }

    @Override
    public Object convertLong(Long i) {
        return convertDate(new Date(i.longValue()));
    }

    @Override
    public Object convertString(String s) {
        return super.convertString(s);
    }
}
