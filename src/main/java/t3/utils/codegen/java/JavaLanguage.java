package t3.utils.codegen.java;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.utils.codegen.CodeLanguage;
import t3.utils.query.model.DocsQuery;
import t3.utils.query.model.ParsedQuery;

/**
 * Writes a collection query as Java code for one major version of the MongoDB Java driver: 2.x
 * reads through DBCollection, 3.x and 4.x through MongoCollection.
 */
public class JavaLanguage extends CodeLanguage {

    private static final String SKIP = "\n                    .skip(%s)";
    private static final String LIMIT = "\n                    .limit(%s)";

    private final int driverVersion;

    public JavaLanguage(int driverVersion) {
        super("Java " + driverVersion + ".x Driver");
        this.driverVersion = driverVersion;
    }

    @Override
    public String generate(DocsQuery query) {
        return driverVersion == 2 ? generateDbCollection(query) : generateMongoCollection(query);
    }

    private String generateMongoCollection(DocsQuery query) {
        boolean modern = driverVersion >= 4;
        StringBuilder code = new StringBuilder(modern
                ? "import com.mongodb.client.MongoClient;\nimport com.mongodb.client.MongoClients;\n"
                : "import com.mongodb.MongoClient;\nimport com.mongodb.MongoClientURI;\n");
        code.append("import com.mongodb.client.MongoCollection;\n"
                + "import org.bson.Document;\n\n"
                + "public class Query {\n"
                + "    public static void main(String[] args) {\n"
                + "        try (MongoClient client = " + (modern ? "MongoClients.create(\"mongodb://localhost:27017\")"
                        : "new MongoClient(new MongoClientURI(\"mongodb://localhost:27017\"))") + ") {\n"
                + "            MongoCollection<Document> collection = client.getDatabase(" + quoted(databaseName(query))
                + ").getCollection(" + quoted(collectionName(query)) + ");\n"
                + "            Document filter = Document.parse(" + quoted(filter(query)) + ");\n"
                + "            for (Document document : collection.find(filter)");
        appendOptions(code, query, CodeLanguage::quoted, "\n                    .projection(Document.parse(%s))",
                "\n                    .sort(Document.parse(%s))", SKIP, LIMIT);
        return code.append(") {\n"
                + "                System.out.println(document.toJson());\n"
                + "            }\n"
                + "        }\n"
                + "    }\n"
                + "}\n").toString();
    }

    /** The 2.x driver's JSON.parse reads the strict extended JSON of its time ($regex, $date as millis). */
    private String generateDbCollection(DocsQuery query) {
        ParsedQuery parsed = query instanceof ParsedQuery p ? p : null;
        String filter = parsed == null ? "{}" : legacyJson(parsed.getFilter());
        String projection = parsed == null || !parsed.hasProjection() ? "{}" : legacyJson(parsed.getProjection());
        StringBuilder code = new StringBuilder("import com.mongodb.DBCollection;\n"
                + "import com.mongodb.DBCursor;\n"
                + "import com.mongodb.DBObject;\n"
                + "import com.mongodb.MongoClient;\n"
                + "import com.mongodb.MongoClientURI;\n"
                + "import com.mongodb.util.JSON;\n\n"
                + "public class Query {\n"
                + "    public static void main(String[] args) {\n"
                + "        MongoClient client = new MongoClient(new MongoClientURI(\"mongodb://localhost:27017\"));\n"
                + "        try {\n"
                + "            DBCollection collection = client.getDB(" + quoted(databaseName(query)) + ").getCollection("
                + quoted(collectionName(query)) + ");\n"
                + "            DBObject filter = (DBObject) JSON.parse(" + quoted(filter) + ");\n"
                + "            DBObject projection = (DBObject) JSON.parse(" + quoted(projection) + ");\n"
                + "            DBCursor cursor = collection.find(filter, projection)");
        if (parsed != null && parsed.hasSort()) code.append("\n                    .sort((DBObject) JSON.parse(").append(quoted(legacyJson(parsed.getSort()))).append("))");
        appendOptions(code, query, CodeLanguage::quoted, null, null, SKIP, LIMIT);
        return code.append(";\n"
                + "            while (cursor.hasNext()) {\n"
                + "                System.out.println(cursor.next());\n"
                + "            }\n"
                + "        } finally {\n"
                + "            client.close();\n"
                + "        }\n"
                + "    }\n"
                + "}\n").toString();
    }

    @SuppressWarnings("deprecation")
    private static String legacyJson(Document document) {
        return document.toJson(JsonWriterSettings.builder().outputMode(JsonMode.STRICT).build());
    }
}
