package t3.utils.codegen.ruby;

import t3.utils.codegen.CodeLanguage;
import t3.utils.query.model.DocsQuery;

/**
 * Writes a collection query as Ruby code for the MongoDB Ruby driver.
 */
public class RubyLanguage extends CodeLanguage {

    public RubyLanguage() {
        super("Ruby");
    }

    @Override
    public String generate(DocsQuery query) {
        return "require 'mongo'\n\n"
                + "client = Mongo::Client.new(['localhost:27017'], database: " + singleQuoted(databaseName(query)) + ")\n"
                + "collection = client[" + singleQuoted(collectionName(query)) + "]\n\n"
                + "filter = BSON::ExtJSON.parse(" + singleQuoted(filter(query)) + ")\n\n"
                + "collection.find(filter).each do |document|\n"
                + "  puts document\n"
                + "end\n";
    }
}
