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
        String filter = filter(query).replace("\"", "\"\"");
        return "using MongoDB.Bson;\n"
                + "using MongoDB.Driver;\n\n"
                + "var client = new MongoClient(\"mongodb://localhost:27017\");\n"
                + "var database = client.GetDatabase(" + quoted(databaseName(query)) + ");\n"
                + "var collection = database.GetCollection<BsonDocument>(" + quoted(collectionName(query)) + ");\n\n"
                + "var filter = BsonDocument.Parse(@\"" + filter + "\");\n"
                + "var documents = collection.Find(filter).ToList();\n"
                + "foreach (var document in documents)\n"
                + "{\n"
                + "    Console.WriteLine(document);\n"
                + "}\n";
    }
}
