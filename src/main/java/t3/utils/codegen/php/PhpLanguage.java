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
        return "<?php\n\n"
                + "require 'vendor/autoload.php';\n\n"
                + "$client = new MongoDB\\Client('mongodb://localhost:27017');\n"
                + "$collection = $client->selectCollection(" + singleQuoted(databaseName(query)) + ", " + singleQuoted(collectionName(query)) + ");\n\n"
                + "$filter = MongoDB\\BSON\\toPHP(MongoDB\\BSON\\fromJSON(" + singleQuoted(filter(query)) + "));\n\n"
                + "foreach ($collection->find($filter) as $document) {\n"
                + "    var_dump($document);\n"
                + "}\n";
    }
}
