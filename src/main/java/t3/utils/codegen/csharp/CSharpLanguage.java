package t3.utils.codegen.csharp;

import t3.utils.codegen.CodeLanguage;
import t3.utils.query.model.DocsQuery;

/**
 * Writes a collection query as C# code for the MongoDB .NET driver.
 */
public class CSharpLanguage extends CodeLanguage {

    public CSharpLanguage() {
        super("C#");
    }

    @Override
    public String generate(DocsQuery query) {
        StringBuilder code = new StringBuilder("using System;\n"
                + "using MongoDB.Bson;\n"
                + "using MongoDB.Driver;\n\n"
                + "var client = new MongoClient(\"mongodb://localhost:27017\");\n"
                + "var database = client.GetDatabase(" + quoted(databaseName(query)) + ");\n"
                + "var collection = database.GetCollection<BsonDocument>(" + quoted(collectionName(query)) + ");\n\n"
                + "var filter = " + parse(filter(query)) + ";\n"
                + "var documents = collection.Find(filter)");
        appendOptions(code, query, CSharpLanguage::parse, "\n    .Project(%s)", "\n    .Sort(%s)", "\n    .Skip(%s)", "\n    .Limit(%s)");
        return code.append("\n    .ToList();\n"
                + "foreach (var document in documents)\n"
                + "{\n"
                + "    Console.WriteLine(document);\n"
                + "}\n").toString();
    }

    private static String parse(String json) {
        return "BsonDocument.Parse(@\"" + json.replace("\"", "\"\"") + "\")";
    }
}
