package t3.utils.codegen.php;

import t3.utils.codegen.CodeLanguage;
import t3.utils.query.model.DocsQuery;

/**
 * Writes a collection query as PHP code for the MongoDB PHP library.
 */
public class PhpLanguage extends CodeLanguage {

    public PhpLanguage() {
        super("PHP");
    }

    @Override
    public String generate(DocsQuery query) {
        StringBuilder options = new StringBuilder();
        appendOptions(options, query, PhpLanguage::parse, "    'projection' => %s,\n", "    'sort' => %s,\n", "    'skip' => %s,\n", "    'limit' => %s,\n");
        return "<?php\n\n"
                + "require 'vendor/autoload.php';\n\n"
                + "$client = new MongoDB\\Client('mongodb://localhost:27017');\n"
                + "$collection = $client->selectCollection(" + singleQuoted(databaseName(query)) + ", " + singleQuoted(collectionName(query)) + ");\n\n"
                + "$filter = " + parse(filter(query)) + ";\n"
                + "$options = [\n" + options + "];\n\n"
                + "foreach ($collection->find($filter, $options) as $document) {\n"
                + "    var_dump($document);\n"
                + "}\n";
    }

    private static String parse(String json) {
        return "MongoDB\\BSON\\toPHP(MongoDB\\BSON\\fromJSON(" + singleQuoted(json) + "))";
    }
}
