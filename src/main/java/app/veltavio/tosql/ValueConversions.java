package app.veltavio.tosql;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.Optional;

import org.bson.BsonDateTime;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.types.ObjectId;

import t3.utils.json.JsonFormatter;

/**
 * Value helpers for BsonValueConverter: text and date forms of a BSON value, and byte encodings
 * whose unsigned byte order is the order of the values.
 */
final class ValueConversions {

    private ValueConversions() {
    }

    static String toText(Object value) {
        if (value == null || value instanceof BsonUndefined) {
            return null;
        } else if (value instanceof CharSequence) {
            return value.toString();
        } else if (value instanceof ObjectId) {
            return ((ObjectId) value).toHexString();
        }
        return JsonFormatter.format(value);
    }

    static Optional<Date> toDate(Object value) {
        if (value instanceof Date) {
            return Optional.of((Date) value);
        } else if (value instanceof BsonDateTime) {
            return Optional.of(new Date(((BsonDateTime) value).getValue()));
        } else if (value instanceof BsonTimestamp) {
            return Optional.of(new Date(((BsonTimestamp) value).getTime() * 1000L));
        } else if (value instanceof ObjectId) {
            return Optional.of(((ObjectId) value).getDate());
        }
        return Optional.empty();
    }

    static byte[] encodeBytes(byte[] data) {
        return Arrays.copyOf(data, data.length);
    }

    /** Big-endian with the sign bit flipped, so that negative values sort before positive ones. */
    static byte[] encodeLong(long value) {
        return ByteBuffer.allocate(Long.BYTES).putLong(value ^ Long.MIN_VALUE).array();
    }
}
