/*
 * Turns a cell's value into a UTC Instant, accepting a string in yyyy-MM-dd HH:mm:ss.SSS form, an
 * SQL timestamp or an SQL date. Anything else, including null or a string that fails to parse,
 * gives an empty Optional.
 */
package t3.veltavio.dialect;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Optional;
import java.util.TimeZone;

import t3.veltavio.data.CellValue;

public class TimestampConverter implements InstantConverter {

    @Override
    public Optional convert(CellValue cellValue) {
        Object value = cellValue.getValue();
        Instant instant;
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; it is
        // set to UTC so parsed text is read as UTC.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (value instanceof String) {
            try {
                instant = formatter.parse((String) value).toInstant();
            } catch (ParseException ex) {
                return Optional.empty();
            }
        } else if (value instanceof Timestamp) {
            // The timestamp's wall-clock fields are read as UTC, so a stored 10:30 becomes 10:30Z
            // whatever the JVM's default zone is.
            instant = ((Timestamp) value).toLocalDateTime().atZone(ZoneOffset.UTC).toInstant();
        } else if (value instanceof Date) {
            // The date's yyyy-mm-dd text is parsed again and placed at midnight UTC of that day.
            instant = LocalDate.parse(value.toString()).atStartOfDay(ZoneOffset.UTC).toInstant();
        } else {
            return Optional.empty();
        }
        return Optional.of(instant);
    }
}
