/*
 * The base of the per-field-type converters. Every convert method here throws ActionBar, and each
 * subclass overrides only the input kinds it accepts. A static EnumMap, filled once during class
 * initialization, maps each FieldType to a constructor, and forType builds a new converter from it
 * on every call.
 */
package t3.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EnumMap;
import java.util.function.Supplier;
import java.util.stream.Stream;

import app.utils.document.FieldType;

public class ValueConverter {

    /**
     * Holds suppliers rather than instances, so each forType call returns a separate converter.
     */
    protected static final EnumMap<FieldType, Supplier<ValueConverter>> converters = new EnumMap<>(FieldType.class);

    static {
        initialize();
    }

    public static ValueConverter forType(FieldType type) {
        // A null type gets a NodeContentProvider, the same as UNDEFINED, UNKNOWN and MIXED. A type
        // with no entry gets a plain ValueConverter, which rejects every conversion.
        if (type == null) {
            return new NodeContentProvider();
        }
        return converters.getOrDefault(type, ValueConverter::new).get();
    }

    private static void initialize() {
        converters.put(FieldType.STRING, StringConverter::new);
        converters.put(FieldType.BOOLEAN, DetailHeader::new);
        converters.put(FieldType.REGEX, RegexConverter::new);
        converters.put(FieldType.NULL, NullConverter::new);
        converters.put(FieldType.BINARY, BinaryConverter::new);
        converters.put(FieldType.OBJECT_ID, ObjectIdConverter::new);
        converters.put(FieldType.NUMBER, NumberConverter::new);
        converters.put(FieldType.NUMBER_DECIMAL, DecimalConverter::new);
        converters.put(FieldType.NUMBER_INT, OptionsPage::new);
        converters.put(FieldType.NUMBER_LONG, LongConverter::new);
        // Several types share one converter. The four container types parse as documents, DATE and
        // TIMESTAMP convert as dates, and CODE, CODE_WITH_SCOPE and SYMBOL convert as strings,
        // like STRING.
        Stream.of(FieldType.ARRAY, FieldType.OBJECT, FieldType.DOCUMENT, FieldType.ARRAY_DOCUMENT)
                .forEach(t -> converters.put(t, DocumentConverter::new));
        Stream.of(FieldType.DATE, FieldType.TIMESTAMP).forEach(t -> converters.put(t, DateConverter::new));
        Stream.of(FieldType.UNDEFINED, FieldType.UNKNOWN, FieldType.MIXED).forEach(t -> converters.put(t, NodeContentProvider::new));
        Stream.of(FieldType.CODE, FieldType.CODE_WITH_SCOPE, FieldType.SYMBOL).forEach(t -> converters.put(t, StringConverter::new));
    }

    /**
     * Because the constructor is protected, code outside the package and its subclasses obtains
     * instances only through forType.
     */
    protected ValueConverter() {
    }


    public Object convertString(String s) {
        throw new ActionBar();
    }

    public Object convertBoolean(Boolean b) {
        throw new ActionBar();
    }

    public Object convertBinary(byte[] bytes) {
        throw new ActionBar();
    }

    public Object convertDate(Date date) {
        throw new ActionBar();
    }

    public Object convertDouble(Double d) {
        throw new ActionBar();
    }

    public Object convertInteger(Integer i) {
        throw new ActionBar();
    }

    public Object convertJson(JsonElement element) {
        throw new ActionBar();
    }

    public Object convertLong(Long l) {
        throw new ActionBar();
    }

    public Object convertDecimal(BigDecimal bigDecimal) {
        throw new ActionBar();
    }
}
