package t3.utils.codegen.javascript;

import t3.utils.codegen.CodeLanguage;
import t3.utils.query.model.DocsQuery;

/**
 * Writes a collection query as JavaScript code for the MongoDB Node.js driver.
 */
public class JavaScriptLanguage extends CodeLanguage {

    public JavaScriptLanguage() {
        super("JavaScript");
    }

    @Override
    public String generate(DocsQuery query) {
        StringBuilder options = new StringBuilder();
        appendOptions(options, query, CodeLanguage::singleQuoted, "\n      projection: EJSON.parse(%s),", "\n      sort: EJSON.parse(%s),",
                "\n      skip: %s,", "\n      limit: %s,");
        return "const { MongoClient } = require('mongodb');\n"
                + "const { EJSON } = require('bson');\n\n"
                + "async function run() {\n"
                + "  const client = new MongoClient('mongodb://localhost:27017');\n"
                + "  try {\n"
                + "    const collection = client.db(" + singleQuoted(databaseName(query)) + ").collection("
                + singleQuoted(collectionName(query)) + ");\n"
                + "    const filter = EJSON.parse(" + singleQuoted(filter(query)) + ");\n"
                + "    const cursor = collection.find(filter, {" + options + (options.length() > 0 ? "\n    " : "") + "});\n"
                + "    for await (const document of cursor) {\n"
                + "      console.log(document);\n"
                + "    }\n"
                + "  } finally {\n"
                + "    await client.close();\n"
                + "  }\n"
                + "}\n\n"
                + "run().catch(console.error);\n";
    }
}
