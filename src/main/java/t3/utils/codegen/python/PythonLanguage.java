package t3.utils.codegen.python;

import t3.utils.codegen.CodeLanguage;
import t3.utils.query.model.DocsQuery;

/**
 * Writes a collection query as Python code for PyMongo.
 */
public class PythonLanguage extends CodeLanguage {

    public PythonLanguage() {
        super("Python");
    }

    @Override
    public String generate(DocsQuery query) {
        return "from pymongo import MongoClient\n"
                + "from bson.json_util import loads\n\n"
                + "client = MongoClient(\"mongodb://localhost:27017\")\n"
                + "database = client[" + quoted(databaseName(query)) + "]\n"
                + "collection = database[" + quoted(collectionName(query)) + "]\n\n"
                + "query = loads(r'''" + filter(query) + "''')\n\n"
                + "for document in collection.find(query):\n"
                + "    print(document)\n";
    }
}
