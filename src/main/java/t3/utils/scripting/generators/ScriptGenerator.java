package t3.utils.scripting.generators;

import org.apache.commons.lang3.StringEscapeUtils;
import org.bson.BsonDocument;
import org.bson.conversions.Bson;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import com.mongodb.MongoClientSettings;

import t3.utils.query.model.DocsQuery;
import t3.utils.query.model.ParsedQuery;

/**
 * Writes a query of a collection view as a mongo shell script, such as
 * db.getCollection("orders").find({...}).sort({...}).limit(50), for running in IntelliShell.
 */
public class ScriptGenerator {
    private static final JsonWriterSettings SHELL_JSON = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();

    public String generate(DocsQuery query) {
        StringBuilder script = new StringBuilder();
        String database = query.getDatabaseName();
        if (database != null && !database.isEmpty()) {
            script.append("db = db.getSiblingDB(").append(quote(database)).append(");\n");
        }
        script.append("db.getCollection(").append(quote(query.getCollectionName())).append(").find(");
        if (query instanceof ParsedQuery) {
            ParsedQuery parsed = (ParsedQuery) query;
            String filter = toShell(parsed.getFilter());
            String projection = toShell(parsed.getProjection());
            script.append(filter != null ? filter : (projection != null ? "{}" : ""));
            if (projection != null) {
                script.append(", ").append(projection);
            }
            script.append(")");
            String sort = toShell(parsed.getSort());
            if (sort != null) {
                script.append(".sort(").append(sort).append(")");
            }
            appendNumber(script, "skip", parsed.getSkip());
            appendNumber(script, "limit", parsed.getLimit());
        } else {
            script.append(")");
        }
        return script.append(";\n").toString();
    }

    private static void appendNumber(StringBuilder script, String method, Object value) {
        if (value instanceof Number && ((Number) value).intValue() > 0) {
            script.append('.').append(method).append('(').append(((Number) value).intValue()).append(')');
        }
    }

    /** The value in shell syntax, or null when it is missing or empty. */
    private static String toShell(Object value) {
        if (value instanceof Bson) {
            BsonDocument doc = ((Bson) value).toBsonDocument(BsonDocument.class, MongoClientSettings.getDefaultCodecRegistry());
            return doc.isEmpty() ? null : doc.toJson(SHELL_JSON);
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return ((String) value).trim();
        }
        return null;
    }

    private static String quote(String text) {
        return "\"" + StringEscapeUtils.escapeEcmaScript(text) + "\"";
    }
}
