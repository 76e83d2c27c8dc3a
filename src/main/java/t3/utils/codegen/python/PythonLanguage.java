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
        StringBuilder code = new StringBuilder("from pymongo import MongoClient\n"
                + "from bson.json_util import loads\n\n"
                + "client = MongoClient(\"mongodb://localhost:27017\")\n"
                + "database = client[" + quoted(databaseName(query)) + "]\n"
                + "collection = database[" + quoted(collectionName(query)) + "]\n\n"
                + "query = loads(" + quoted(filter(query)) + ")\n"
                + "cursor = collection.find(query");
        appendOptions(code, query, CodeLanguage::quoted, ", projection=loads(%s)", ", sort=list(loads(%s).items())", ", skip=%s", ", limit=%s");
        return code.append(")\n\n"
                + "for document in cursor:\n"
                + "    print(document)\n").toString();
    }
}
