/*
 * Converts one wrapped document value into the Java object that fits a chosen SQL column type.
 * Each visit method forwards to one as* method, and SqlTypeVisitor's method of the same name picks
 * the column type, so calling the same visit method on both pairs a value with its column. Values
 * that don't fit the requested form mostly come back as null, and a boolean stands in as 1 or 0
 * where a number is asked for.
 */
package app.veltavio.tosql;

import java.util.Date;
import java.util.Optional;

import org.bson.BsonBinary;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.ValueNumbers;
import app.utils.document.ChildrenProvider;
import t3.utils.json.JsonFormatter;

public class BsonValueConverter implements ValueVisitor {

    final Object value;

    public BsonValueConverter(Object value) {
        this.value = value;
    }

    public String asString() {
        return ValueConversions.toText(value);
    }

    /**
     * The checks run in order, and a String is tested before numbers, so "0" and "false" both give
     * true and only "" gives false. BsonUndefined is false, and documents or child providers are
     * true.
     */
    public Boolean asBoolean() {
        if (this.value instanceof Boolean) {
            return (Boolean) this.value;
        } else if (this.value instanceof BsonUndefined) {
            return false;
        } else if (this.value instanceof String) {
            return !((String) this.value).isEmpty();
        } else if (ValueNumbers.toNumber(this.value).isPresent()) {
            Optional<Number> opt = ValueNumbers.toNumber(this.value);
            if (opt.isEmpty()) {
                return null;
            }
            double number = opt.get().doubleValue();
            // NaN compares unequal to zero, so without this check it would count as true.
            if (Double.isNaN(number)) {
                return false;
            }
            return number != 0;
        } else if (this.value instanceof Document || this.value instanceof ChildrenProvider) {
            return true;
        }
        // Any other non-null value counts as true; null gives false.
        return this.value != null;
    }

    /**
     * Returns the raw bytes, with an ObjectId given as its byte array; any other type gives null.
     */
    public byte[] asBinary() {
        if (this.value instanceof byte[]) {
            return (byte[]) this.value;
        } else if (this.value instanceof Binary) {
            Binary binary = (Binary) this.value;
            return binary.getData();
        } else if (this.value instanceof BsonBinary) {
            BsonBinary binary = (BsonBinary) this.value;
            return binary.getData();
        } else if (this.value instanceof ObjectId) {
            ObjectId objectId = (ObjectId) this.value;
            return objectId.toByteArray();
        }
        return null;
    }

    /**
     * Byte-like values go through encodeBytes, while a BsonTimestamp passes its time field and a
     * Date its epoch milliseconds through encodeLong; anything else gives null. This is what
     * visitTimestamp returns.
     */
    public byte[] asSortableBytes() {
        if (this.value instanceof byte[]) {
            byte[] data = (byte[]) this.value;
            return ValueConversions.encodeBytes(data);
        } else if (this.value instanceof Binary) {
            Binary binary = (Binary) this.value;
            return ValueConversions.encodeBytes(binary.getData());
        } else if (this.value instanceof ObjectId) {
            ObjectId objectId = (ObjectId) this.value;
            return ValueConversions.encodeBytes(objectId.toByteArray());
        } else if (this.value instanceof BsonBinary) {
            BsonBinary binary = (BsonBinary) this.value;
            return ValueConversions.encodeBytes(binary.getData());
        } else if (this.value instanceof BsonTimestamp) {
            BsonTimestamp ts = (BsonTimestamp) this.value;
            return ValueConversions.encodeLong(ts.getTime());
        } else if (this.value instanceof Date) {
            Date date = (Date) this.value;
            return ValueConversions.encodeLong(date.toInstant().toEpochMilli());
        }
        return null;
    }

    public Date asDate() {
        // A value that toDate cannot convert yields null rather than an empty Optional.
        return (Date) ValueConversions.toDate(this.value).orElse(null);
    }

    /**
     * Numbers go through ValueNumbers.convert, a Boolean becomes 1.0 or 0.0, and any other value
     * gives null. asInteger and asLong follow the same pattern, so true gives 1L from asLong.
     */
    public Double asDouble() {
        return ValueNumbers.toNumber(this.value).map(n -> (Double) ValueNumbers.convert(Double.class, n))
                .orElseGet(() -> {
                    if (this.value instanceof Boolean) {
                        return ((Boolean) this.value) ? 1.0 : 0.0;
                    }
                    return null;
                });
    }

    public Integer asInteger() {
        return ValueNumbers.toNumber(this.value).map(n -> (Integer) ValueNumbers.convert(Integer.class, n))
                .orElseGet(() -> {
                    if (this.value instanceof Boolean) {
                        return ((Boolean) this.value) ? 1 : 0;
                    }
                    return null;
                });
    }

    /**
     * NaN or infinite numbers, whether Decimal128 or another Number, give null, as
     * Double.POSITIVE_INFINITY does. Every other value, including non-numbers, is rendered by
     * JsonFormatter, matching the JSON column that SqlTypeVisitor picks for decimal strings.
     */
    public String asDecimalString() {
        if (this.value instanceof Decimal128) {
            Decimal128 d = (Decimal128) this.value;
            if (d.isNaN()) {
                return null;
            } else if (d.isInfinite()) {
                return null;
            }
        } else if (this.value instanceof Number) {
            Number d = (Number) this.value;
            if (Double.isInfinite(d.doubleValue())) {
                return null;
            } else if (Double.isNaN(d.doubleValue())) {
                return null;
            }
        }
        return JsonFormatter.format(this.value);
    }

    public Long asLong() {
        return ValueNumbers.toNumber(this.value).map(n -> (Long) ValueNumbers.convert(Long.class, n))
                .orElseGet(() -> {
                    if (this.value instanceof Boolean) {
                        return ((Boolean) this.value) ? 1L : 0l;
                    }
                    return null;
                });
    }

    @Override
    public Object visitLong() {
        return asLong();
    }

    @Override
    public Object visitDecimalString() {
        return asDecimalString();
    }

    @Override
    public Object visitInteger() {
        return asInteger();
    }

    @Override
    public Object visitDouble() {
        return asDouble();
    }

    @Override
    public Object visitDate() {
        return asDate();
    }

    /**
     * Timestamps use the encoded sortable form, not asBinary, whose branches do not cover
     * BsonTimestamp.
     */
    @Override
    public Object visitTimestamp() {
        return asSortableBytes();
    }

    @Override
    public Object visitBinary() {
        return asBinary();
    }

    @Override
    public Object visitBoolean() {
        return asBoolean();
    }

    @Override
    public Object visitString() {
        return asString();
    }
}
