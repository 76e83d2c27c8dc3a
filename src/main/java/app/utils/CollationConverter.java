package app.utils;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.bson.BsonDocument;
import org.bson.BsonDocumentWrapper;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.json.JsonWriterSettings;
import org.pmw.tinylog.Logger;

import com.google.common.base.Strings;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

/**
 * Conversions between collations, query documents and their JSON text, and reads of values from
 * server answers such as explain plans.
 */
public class CollationConverter {

    private static final JsonWriterSettings PRETTY = JsonWriterSettings.builder().indent(true).build();

    public static Collation toCollation(Document doc) throws CollationException {
        if (doc == null || doc.isEmpty())
            return null;
        Collation.Builder builder = Collation.builder();
        try {
            builder.locale(doc.getString("locale"));
            if (doc.containsKey("caseLevel"))
                builder.caseLevel(doc.getBoolean("caseLevel"));
            if (doc.containsKey("caseFirst"))
                builder.collationCaseFirst(CollationCaseFirst.fromString(doc.getString("caseFirst")));
            if (doc.containsKey("strength")) {
                Object strength = doc.get("strength");
                if (!(strength instanceof Integer) || (Integer) strength < 1 || (Integer) strength > 5)
                    throw new CollationException(CollationException.COLLATION_STRENGTH_MESSAGE);
                builder.collationStrength(CollationStrength.fromInt((Integer) strength));
            }
            if (doc.containsKey("numericOrdering"))
                builder.numericOrdering(doc.getBoolean("numericOrdering"));
            if (doc.containsKey("alternate"))
                builder.collationAlternate(CollationAlternate.fromString(doc.getString("alternate")));
            if (doc.containsKey("maxVariable"))
                builder.collationMaxVariable(CollationMaxVariable.fromString(doc.getString("maxVariable")));
            if (doc.containsKey("normalization"))
                builder.normalization(doc.getBoolean("normalization"));
            if (doc.containsKey("backwards"))
                builder.backwards(doc.getBoolean("backwards"));
        } catch (ClassCastException | IllegalArgumentException e) {
            throw new CollationException("Invalid collation: " + e.getMessage());
        }
        return builder.build();
    }

    /**
     * Parses collation JSON; empty or invalid text gives null.
     */
    public static Collation parseCollation(String json) {
        if (Strings.isNullOrEmpty(json) || json.isBlank())
            return null;
        try {
            return toCollation(Document.parse(json));
        } catch (CollationException | RuntimeException e) {
            Logger.warn(e, "Invalid collation {}", json);
            return null;
        }
    }

    public static String collationToJson(Collation collation) {
        return collation == null ? null : collation.asDocument().toJson();
    }

    public static String fromDocument(Document collation) {
        return collation == null ? null : collation.toJson();
    }

    /**
     * Compact JSON of the given collation text, or null when it is empty.
     */
    public static String normalize(String collation) {
        if (Strings.isNullOrEmpty(collation) || collation.isBlank())
            return null;
        try {
            return Document.parse(collation).toJson();
        } catch (RuntimeException e) {
            return collation.trim();
        }
    }

    /**
     * Indented JSON of the given text; text that is not JSON is returned as it is.
     */
    public static String prettify(String json) {
        if (Strings.isNullOrEmpty(json))
            return "";
        try {
            return Document.parse(json).toJson(PRETTY);
        } catch (RuntimeException e) {
            return json;
        }
    }

    /**
     * JSON of a document or other Bson; text is returned as it is and null gives an empty string.
     */
    public static String toJsonText(Object value) {
        if (value == null)
            return "";
        if (value instanceof Document d)
            return d.toJson();
        if (value instanceof Bson b)
            return b.toBsonDocument(BsonDocument.class, MongoClientSettings.getDefaultCodecRegistry()).toJson();
        return value.toString();
    }

    public static String toDisplayString(Object value) {
        return value instanceof String s ? normalizeOrEmpty(s) : toJsonText(value);
    }

    private static String normalizeOrEmpty(String text) {
        return Strings.nullToEmpty(normalize(text));
    }

    public static BsonDocument wrapDocument(Document document) {
        return new BsonDocumentWrapper<>(document, MongoClientSettings.getDefaultCodecRegistry().get(Document.class));
    }

    /**
     * The "hint" of a find command document as a BSON value: an index name or a key document.
     */
    public static Optional parseHint(Document data) {
        Object hint = data.get("hint");
        if (hint instanceof String s)
            return Optional.of(new BsonString(s));
        if (hint instanceof Document d)
            return Optional.of(d.toBsonDocument());
        return Optional.ofNullable(hint instanceof BsonValue v ? v : null);
    }

    /**
     * The server's default index name, such as "a_1_b_-1".
     */
    public static String generateIndexName(Document keys) {
        return keys.entrySet().stream().map(e -> e.getKey() + "_" + e.getValue()).collect(Collectors.joining("_"));
    }

    /**
     * The value at the given path, or the default when a step is missing or the value is of another type.
     */
    public static Object getValue(Document doc, List<String> path, Class type, Object defaultValue) {
        Object value = doc;
        for (String key : path) {
            if (!(value instanceof Document d))
                return defaultValue;
            value = d.get(key);
        }
        return type.isInstance(value) ? value : defaultValue;
    }
}
