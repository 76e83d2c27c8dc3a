package t3.utils.json;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.AbstractStateSource;
import app.utils.EditorSettings;
import app.utils.Formatter;
import app.utils.JsonWriteMode;
import app.utils.JsonWriterOptions;
import app.utils.ValueFormat;
import app.utils.document.ArrayField;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import app.utils.uuid.Preferences;
import t3.utils.bson.shell.ConfigurableShellFormatter;
import t3.utils.bson.shell.ShellFormatter;
import t3.utils.export.ExportFormat;
import t3.utils.extjson.JsonParser2;

/**
 * Writes document values as shell or JSON text for the document views, and converts values between
 * field types when a user changes the type of a field.
 */
public class JsonFormatter extends ValueFormat implements AbstractStateSource {

    /** Preference key: values are written as plain JSON instead of mongo shell text. */
    public static final String JSON_MODE = "jsonFormatter.jsonMode";

    private static volatile boolean jsonMode = false;

    private final Formatter formatter;

    public JsonFormatter() {
        this.formatter = defaultFormatter();
    }

    /**
     * Applies the formatter settings stored in the preferences.
     */
    public static void configure(Preferences preferences) {
        jsonMode = preferences.getBoolean(JSON_MODE, false);
    }

    private static Formatter defaultFormatter() {
        return jsonMode ? new ConfigurableShellFormatter(true) : new ShellFormatter();
    }

    /** The value as text in the format that the preferences choose. */
    public static String format(Object value) {
        return defaultFormatter().format(value).text;
    }

    /**
     * The value at the path of field names (array positions as numbers) in the document, or null
     * where the path leads nowhere.
     */
    public static Object getAtPath(Document document, List<String> path) {
        Object current = document;
        for (String segment : path) {
            if (current instanceof Document d) {
                current = d.get(segment);
            } else if (current instanceof List<?> list) {
                int index;
                try {
                    index = Integer.parseInt(segment);
                } catch (NumberFormatException e) {
                    return null;
                }
                if (index < 0 || index >= list.size()) return null;
                current = list.get(index);
            } else {
                return null;
            }
        }
        return current;
    }

    /** Whether convert can turn a value of this type into another type. */
    public static boolean isConvertible(FieldType type) {
        switch (type) {
            case STRING:
            case NUMBER:
            case NUMBER_INT:
            case NUMBER_LONG:
            case NUMBER_DECIMAL:
            case BOOLEAN:
            case DATE:
            case OBJECT_ID:
            case NULL:
            case ARRAY:
            case OBJECT:
                return true;
            default:
                return false;
        }
    }

    /** The node written as text, as find-in-documents searches it. */
    public String format(DocumentNode node) {
        return this.formatter.format(node).text;
    }

    /** The node's content as a value for the driver: Document, List or the plain value. */
    public Object toBsonValue(DocumentNode node) {
        return node.toDocument(this);
    }

    public FieldType typeOf(Object value) {
        if (value instanceof Document) return FieldType.OBJECT;
        if (value instanceof List) return FieldType.ARRAY;
        return t3.utils.mongo.DocumentCodec.fromDocument(new Document("v", value)).getChildren().get(0).getType();
    }

    /** The node's value as plain text: strings without quotes, other values as written. */
    public String valueAsText(DocumentNode node) {
        Object value = node.getValue();
        if (value instanceof String s) return s;
        return this.formatter.formatWithMode(node, JsonWriterOptions.FIELD_VALUE_ONLY).text;
    }

    /**
     * The value of type from converted to type to, or null where it cannot be converted.
     */
    public Object convert(FieldType from, Object value, FieldType to) {
        if (from == to) return value;
        try {
            switch (to) {
                case STRING:
                    if (value instanceof String) return value;
                    if (value instanceof ObjectId id) return id.toHexString();
                    if (value instanceof Date date) return date.toInstant().toString();
                    return value == null ? "null" : format(value);
                case NUMBER:
                    return toDecimal(value).doubleValue();
                case NUMBER_INT:
                    return toDecimal(value).intValueExact();
                case NUMBER_LONG:
                    return toDecimal(value).longValueExact();
                case NUMBER_DECIMAL:
                    return new Decimal128(toDecimal(value));
                case BOOLEAN:
                    if (value instanceof Boolean) return value;
                    if (value instanceof String s) {
                        if (s.strip().equalsIgnoreCase("true")) return true;
                        if (s.strip().equalsIgnoreCase("false")) return false;
                        return null;
                    }
                    return toDecimal(value).signum() != 0;
                case DATE:
                    if (value instanceof String s) {
                        Instant instant = JsonParser2.parseInstant(s);
                        return instant == null ? null : Date.from(instant);
                    }
                    if (value instanceof ObjectId id) return id.getDate();
                    return new Date(toDecimal(value).longValue());
                case OBJECT_ID:
                    if (value instanceof String s && ObjectId.isValid(s.strip())) return new ObjectId(s.strip());
                    return null;
                case ARRAY:
                    return value instanceof List ? value : new java.util.ArrayList<>(List.of(value));
                default:
                    return null;
            }
        } catch (ArithmeticException | NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    private static BigDecimal toDecimal(Object value) {
        if (value instanceof Decimal128 d) return d.bigDecimalValue();
        if (value instanceof Boolean b) return b ? BigDecimal.ONE : BigDecimal.ZERO;
        if (value instanceof Date date) return BigDecimal.valueOf(date.getTime());
        if (value instanceof Number n) return new BigDecimal(n.toString());
        if (value instanceof String s) return new BigDecimal(s.strip());
        throw new NumberFormatException("not a number: " + value);
    }

    /** The writer of the format that the preferences choose. */
    public Writer writer() {
        return new Writer(this.formatter);
    }

    /** The writer of the shell format, whatever the preferences. */
    public Writer withDefaultFormat() {
        return new Writer(new ShellFormatter());
    }

    /** The writer of a JSON export format: the shell formats as shell text, the others as JSON. */
    public Writer withFormat(ExportFormat format) {
        boolean shell = format == ExportFormat.JSON_MONGO_SHELL || format == ExportFormat.JSON_MONGOSH;
        return new Writer(shell ? new ShellFormatter() : new ConfigurableShellFormatter(true));
    }

    @Override
    public Formatter getFormatter() {
        return this.formatter;
    }

    @Override
    public Formatter getOptions() {
        return this.formatter;
    }

    @Override
    public String toTemplateValue(FieldType type) {
        switch (type) {
            case NUMBER:
                return "0.0";
            case NUMBER_INT:
            case NUMBER_LONG:
            case NUMBER_DECIMAL:
                return "0";
            case BOOLEAN:
                return "false";
            case OBJECT_ID:
                return new ObjectId().toHexString();
            case DATE:
                return Instant.now().toString();
            case OBJECT:
                return "{}";
            case ARRAY:
                return "[]";
            case NULL:
                return "null";
            default:
                return "";
        }
    }

    @Override
    public String describe(ObjectId id) {
        return "ObjectId(\"" + id.toHexString() + "\")\ncreated " + id.getDate().toInstant();
    }

    @Override
    public String formatLabel(DocumentNode node) {
        if (node instanceof ArrayField array) {
            return node.getName() + " [" + array.getElements().size() + "]";
        }
        if (node instanceof Database) {
            return node.getName() + " {" + node.getChildren().size() + "}";
        }
        return node.getName() + " : " + visit(node);
    }

    @Override
    public Object visit(DocumentNode node) {
        return valueAsText(node);
    }

    /**
     * Writes values with one formatter, in the modes the views and exports ask for.
     */
    public static class Writer implements Formatter {

        private final Formatter formatter;

        Writer(Formatter formatter) {
            this.formatter = formatter;
        }

        @Override
        public EditorSettings format(Object object) {
            return this.formatter.format(object);
        }

        @Override
        public EditorSettings formatWithMode(Object object, JsonWriterOptions options) {
            return this.formatter.formatWithMode(object, options);
        }

        public EditorSettings write(Object object, JsonWriteMode mode) {
            return formatWithMode(object, JsonWriterOptions.valueOf(mode.name()));
        }
    }
}
