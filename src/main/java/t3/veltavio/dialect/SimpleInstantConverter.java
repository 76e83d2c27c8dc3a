package t3.veltavio.dialect;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.Optional;

import t3.veltavio.data.CellValue;

/**
 * Turns the date-time values a driver returns as Java types into instants; timestamps are read in
 * the JVM's zone.
 */
class SimpleInstantConverter implements InstantConverter {

    @Override
    public Optional convert(CellValue cellValue) {
        Object value = cellValue.getValue();
        if (value instanceof Timestamp) {
            return Optional.of(((Timestamp) value).toInstant());
        } else if (value instanceof java.util.Date) {
            return Optional.of(Instant.ofEpochMilli(((java.util.Date) value).getTime()));
        } else if (value instanceof OffsetDateTime) {
            return Optional.of(((OffsetDateTime) value).toInstant());
        } else if (value instanceof Instant) {
            return Optional.of(value);
        }
        return Optional.empty();
    }
}
