package t3.utils.extjson;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mongodb.DBRef;

import org.bson.BsonBinarySubType;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;

import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import app.utils.uuid.Preferences;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.mongo.DocumentCodec;

/**
 * Parses the JSON that users type for queries and documents into node trees: strict JSON,
 * MongoDB extended JSON ({"$oid": ...}) and the shell forms (unquoted keys, single quotes,
 * comments, ObjectId(...), ISODate(...), NumberLong(...), /regex/ and the like).
 */
public class JsonParser2 {
    /** Preference key: plain integer literals are read as doubles, as the legacy shell does. */
    public static final String INTEGERS_AS_DOUBLE = "jsonParser.integersAsDouble";

    private static volatile boolean integersAsDouble = false;

    private String text;

    private int pos;

    private boolean strict;

    private boolean lenient;

    /**
     * Applies the parser settings stored in the preferences.
     */
    public static void configure(Preferences preferences) {
        integersAsDouble = preferences.getBoolean(INTEGERS_AS_DOUBLE, false);
    }

    public static boolean looksLikeArray(String json) {
        return json != null && json.strip().startsWith("[");
    }

    public static Collection2 parse(String json) throws JsonValidationException {
        return parse(json, false);
    }

    /**
     * Parses one JSON object; in strict mode a key given twice is an error, otherwise the last
     * one wins.
     */
    public static Collection2 parse(String json, boolean strict) throws JsonValidationException {
        return parse(json, strict, false);
    }

    /**
     * As parse, and with allowEmpty a blank text gives an empty document.
     */
    public static Collection2 parse(String json, boolean strict, boolean allowEmpty) throws JsonValidationException {
        if (allowEmpty && (json == null || json.isBlank())) return new Collection2("", "_id");
        return new JsonParser2().readRoot(json, strict, false);
    }

    /**
     * As parse, and also accepts trailing commas in objects and arrays and a closing semicolon.
     */
    public static Collection2 parseLenient(String json, boolean strict, boolean allowEmpty, boolean allowTrailingCommas) throws JsonValidationException {
        if (allowEmpty && (json == null || json.isBlank())) return new Collection2("", "_id");
        return new JsonParser2().readRoot(json, strict, allowTrailingCommas);
    }

    public static ArrayField parseArray(String json, boolean strict) throws JsonValidationException {
        JsonParser2 parser = new JsonParser2();
        parser.start(json, strict, false);
        parser.skipSpace();
        if (parser.peek() != '[') throw parser.error("An array must start with '['");
        ArrayField array = parser.readArray("");
        parser.expectEnd();
        return array;
    }

    /**
     * The JSON object of the text written again with indentation; throws when the text is not one
     * valid JSON object.
     */
    public String format(String json, boolean strict) throws JsonValidationException {
        return DocumentCodec.toDocument(parse(json, strict)).toJson(JsonWriterSettings.builder().indent(true).build());
    }

    /**
     * Throws when the text is not one valid JSON object.
     */
    public static boolean validate(String json, boolean strict) throws JsonValidationException {
        parse(json, strict);
        return true;
    }

    /**
     * Reads an ISO-8601 date-time ("2020-01-02T03:04:05Z", "2020-01-02T03:04:05.000+0100",
     * "2020-01-02T03:04:05" as UTC) or a date ("2020-01-02", as UTC midnight); other text gives
     * null.
     */
    public static Instant parseInstant(String text) {
        if (text == null) return null;
        String s = text.strip();
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (DateTimeParseException e) {
            // try the other forms
        }
        try {
            return OffsetDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]XX")).toInstant();
        } catch (DateTimeParseException e) {
            // try the other forms
        }
        try {
            return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC);
        } catch (DateTimeParseException e) {
            // try the other forms
        }
        try {
            return LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private void start(String json, boolean strict, boolean lenient) throws JsonValidationException {
        if (json == null) throw new JsonValidationException("No JSON text", 0, 0, 0);
        this.text = json;
        this.pos = 0;
        this.strict = strict;
        this.lenient = lenient;
    }

    private Collection2 readRoot(String json, boolean strict, boolean lenient) throws JsonValidationException {
        start(json, strict, lenient);
        skipSpace();
        if (peek() != '{') throw error("A document must start with '{'");
        Collection2 root = new Collection2("", "_id");
        readMembers(root);
        expectEnd();
        return root;
    }

    private void expectEnd() throws JsonValidationException {
        skipSpace();
        if (lenient && peek() == ';') {
            pos++;
            skipSpace();
        }
        if (pos < text.length()) throw error("Unexpected text after the end of the JSON value");
    }

    /**
     * Reads "{ key: value, ... }" into the container, starting at the '{'.
     */
    private void readMembers(Database container) throws JsonValidationException {
        pos++;
        Set<String> keys = new HashSet<>();
        skipSpace();
        if (peek() == '}') {
            pos++;
            return;
        }
        while (true) {
            skipSpace();
            if (lenient && peek() == '}' && !keys.isEmpty()) {
                pos++;
                return;
            }
            String key = readKey();
            skipSpace();
            expect(':');
            if (!keys.add(key)) {
                if (strict) throw error("Duplicate key \"" + key + "\"");
                container.removeChild(container.getChild(key));
            }
            container.appendChild(readValue(key));
            skipSpace();
            char c = next();
            if (c == '}') return;
            if (c != ',') throw error("Expected ',' or '}'");
        }
    }

    private ArrayField readArray(String name) throws JsonValidationException {
        ArrayField array = new ArrayField(name);
        pos++;
        skipSpace();
        if (peek() == ']') {
            pos++;
            return array;
        }
        while (true) {
            skipSpace();
            if (lenient && peek() == ']' && !array.getElements().isEmpty()) {
                pos++;
                return array;
            }
            array.addElement(readValue(""));
            skipSpace();
            char c = next();
            if (c == ']') return array;
            if (c != ',') throw error("Expected ',' or ']'");
        }
    }

    private String readKey() throws JsonValidationException {
        char c = peek();
        if (c == '"' || c == '\'') return readString();
        int start = pos;
        while (pos < text.length() && (Character.isJavaIdentifierPart(text.charAt(pos)) || text.charAt(pos) == '.' || text.charAt(pos) == '$')) pos++;
        if (start == pos) throw error("Expected a field name");
        return text.substring(start, pos);
    }

    private DocumentNode readValue(String name) throws JsonValidationException {
        skipSpace();
        char c = peek();
        if (c == '{') {
            Database object = new Database(name);
            readMembers(object);
            DocumentNode special = ExtendedJsonParser.parseValue(object);
            return special != null ? special : object;
        }
        if (c == '[') return readArray(name);
        if (c == '"' || c == '\'') return new DocumentNode(name, FieldType.STRING, readString());
        if (c == '/') return new DocumentNode(name, FieldType.REGEX, readRegex());
        if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) return readNumber(name);
        if (Character.isJavaIdentifierStart(c)) return readWord(name);
        throw error(pos >= text.length() ? "Unexpected end of the JSON text" : "Unexpected character '" + c + "'");
    }

    private DocumentNode readNumber(String name) throws JsonValidationException {
        int start = pos;
        if (peek() == '-' || peek() == '+') pos++;
        if (text.startsWith("Infinity", pos)) {
            pos += "Infinity".length();
            return new DocumentNode(name, FieldType.NUMBER, text.charAt(start) == '-' ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY);
        }
        while (pos < text.length() && "0123456789.eE+-xXabcdefABCDEF".indexOf(text.charAt(pos)) >= 0) {
            char c = text.charAt(pos);
            // A sign only belongs to the number right after an exponent mark.
            if ((c == '+' || c == '-') && "eE".indexOf(text.charAt(pos - 1)) < 0) break;
            pos++;
        }
        String literal = text.substring(start, pos);
        try {
            if (literal.matches("[-+]?\\d+")) {
                long value = Long.parseLong(literal);
                if (integersAsDouble) return new DocumentNode(name, FieldType.NUMBER, (double) value);
                if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) return new DocumentNode(name, FieldType.NUMBER_INT, (int) value);
                return new DocumentNode(name, FieldType.NUMBER_LONG, value);
            }
            return new DocumentNode(name, FieldType.NUMBER, Double.parseDouble(literal));
        } catch (NumberFormatException e) {
            pos = start;
            throw error("Invalid number " + literal);
        }
    }

    /**
     * A keyword (true, false, null, undefined, NaN, MinKey, MaxKey) or a shell constructor call.
     */
    private DocumentNode readWord(String name) throws JsonValidationException {
        int start = pos;
        String word = readIdentifier();
        if (word.equals("new")) {
            skipSpace();
            word = readIdentifier();
        }
        switch (word) {
            case "true": return new DocumentNode(name, FieldType.BOOLEAN, Boolean.TRUE);
            case "false": return new DocumentNode(name, FieldType.BOOLEAN, Boolean.FALSE);
            case "null": return new DocumentNode(name, FieldType.NULL, null);
            case "undefined": return new DocumentNode(name, FieldType.UNDEFINED, new BsonUndefined());
            case "NaN": return new DocumentNode(name, FieldType.NUMBER, Double.NaN);
            case "Infinity": return new DocumentNode(name, FieldType.NUMBER, Double.POSITIVE_INFINITY);
            default: break;
        }

        skipSpace();
        if (peek() != '(') {
            if (word.equals("MinKey")) return new DocumentNode(name, FieldType.MIN_KEY, new MinKey());
            if (word.equals("MaxKey")) return new DocumentNode(name, FieldType.MAX_KEY, new MaxKey());
            pos = start;
            throw error("Unknown value " + word);
        }
        List<DocumentNode> args = readArguments();
        try {
            return construct(name, word, args);
        } catch (IllegalArgumentException | ClassCastException | IndexOutOfBoundsException e) {
            pos = start;
            throw error("Invalid arguments for " + word + "(): " + e.getMessage());
        }
    }

    private DocumentNode construct(String name, String function, List<DocumentNode> args) throws JsonValidationException {
        switch (function) {
            case "ObjectId":
                return new DocumentNode(name, FieldType.OBJECT_ID, args.isEmpty() ? new ObjectId() : new ObjectId(stringArg(args, 0)));
            case "ISODate":
            case "Date":
                return new DocumentNode(name, FieldType.DATE, dateOf(args));
            case "Long":
            case "NumberLong":
                return new DocumentNode(name, FieldType.NUMBER_LONG, Long.parseLong(numberText(args)));
            case "NumberInt":
                return new DocumentNode(name, FieldType.NUMBER_INT, Integer.parseInt(numberText(args)));
            case "NumberDecimal":
                return new DocumentNode(name, FieldType.NUMBER_DECIMAL, Decimal128.parse(numberText(args)));
            case "Timestamp":
                return new DocumentNode(name, FieldType.TIMESTAMP, new BsonTimestamp(((Number) args.get(0).getValue()).intValue(), ((Number) args.get(1).getValue()).intValue()));
            case "BinData":
                return new DocumentNode(name, FieldType.BINARY, new Binary(((Number) args.get(0).getValue()).byteValue(), Base64.getDecoder().decode(stringArg(args, 1))));
            case "UUID":
                UUID uuid = UUID.fromString(stringArg(args, 0));
                byte[] bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
                return new DocumentNode(name, FieldType.BINARY, new Binary(BsonBinarySubType.UUID_STANDARD, bytes));
            case "MinKey":
                return new DocumentNode(name, FieldType.MIN_KEY, new MinKey());
            case "MaxKey":
                return new DocumentNode(name, FieldType.MAX_KEY, new MaxKey());
            case "RegExp":
                return new DocumentNode(name, FieldType.REGEX, new BsonRegularExpression(stringArg(args, 0), args.size() > 1 ? stringArg(args, 1) : ""));
            case "DBRef":
                return new DocumentNode(name, FieldType.DBREF, args.size() > 2 ? new DBRef(stringArg(args, 2), stringArg(args, 0), args.get(1).getValue()) : new DBRef(stringArg(args, 0), args.get(1).getValue()));
            default:
                throw error("Unknown function " + function + "()");
        }
    }

    private static String stringArg(List<DocumentNode> args, int index) {
        return (String) args.get(index).getValue();
    }

    private static String numberText(List<DocumentNode> args) {
        Object value = args.get(0).getValue();
        if (value instanceof Double d && d == Math.rint(d)) return Long.toString(d.longValue());
        return String.valueOf(value);
    }

    private Date dateOf(List<DocumentNode> args) throws JsonValidationException {
        if (args.isEmpty()) return new Date();
        Object value = args.get(0).getValue();
        if (value instanceof Number number) return new Date(number.longValue());
        Instant instant = parseInstant((String) value);
        if (instant == null) throw error("Invalid date " + value);
        return Date.from(instant);
    }

    private List<DocumentNode> readArguments() throws JsonValidationException {
        List<DocumentNode> args = new java.util.ArrayList<>();
        pos++;
        skipSpace();
        if (peek() == ')') {
            pos++;
            return args;
        }
        while (true) {
            args.add(readValue(""));
            skipSpace();
            char c = next();
            if (c == ')') return args;
            if (c != ',') throw error("Expected ',' or ')'");
        }
    }

    private String readIdentifier() {
        int start = pos;
        while (pos < text.length() && Character.isJavaIdentifierPart(text.charAt(pos))) pos++;
        return text.substring(start, pos);
    }

    private String readString() throws JsonValidationException {
        char quote = next();
        StringBuilder out = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) return out.toString();
            if (c != '\\') {
                out.append(c);
                continue;
            }
            if (pos >= text.length()) break;
            char e = text.charAt(pos++);
            switch (e) {
                case 'n' -> out.append('\n');
                case 't' -> out.append('\t');
                case 'r' -> out.append('\r');
                case 'b' -> out.append('\b');
                case 'f' -> out.append('\f');
                case 'u' -> {
                    if (pos + 4 > text.length()) throw error("Invalid unicode escape");
                    try {
                        out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    } catch (NumberFormatException ex) {
                        throw error("Invalid unicode escape");
                    }
                    pos += 4;
                }
                default -> out.append(e);
            }
        }
        throw error("Unterminated string");
    }

    private BsonRegularExpression readRegex() throws JsonValidationException {
        pos++;
        StringBuilder pattern = new StringBuilder();
        while (pos < text.length() && text.charAt(pos) != '/') {
            char c = text.charAt(pos++);
            pattern.append(c);
            if (c == '\\' && pos < text.length()) pattern.append(text.charAt(pos++));
        }
        if (pos >= text.length()) throw error("Unterminated regular expression");
        pos++;
        return new BsonRegularExpression(pattern.toString(), readIdentifier());
    }

    private void skipSpace() {
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isWhitespace(c)) {
                pos++;
            } else if (text.startsWith("//", pos)) {
                int end = text.indexOf('\n', pos);
                pos = end < 0 ? text.length() : end + 1;
            } else if (text.startsWith("/*", pos)) {
                int end = text.indexOf("*/", pos + 2);
                pos = end < 0 ? text.length() : end + 2;
            } else {
                return;
            }
        }
    }

    private char peek() {
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private char next() throws JsonValidationException {
        if (pos >= text.length()) throw error("Unexpected end of the JSON text");
        return text.charAt(pos++);
    }

    private void expect(char c) throws JsonValidationException {
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    /**
     * The error at the current position, with its 1-based line and column.
     */
    private JsonValidationException error(String message) {
        int line = 1;
        int lineStart = 0;
        for (int i = 0; i < Math.min(pos, text.length()); i++) {
            if (text.charAt(i) == '\n') {
                line++;
                lineStart = i + 1;
            }
        }
        return new JsonValidationException(message, line, pos - lineStart + 1, pos);
    }
}
