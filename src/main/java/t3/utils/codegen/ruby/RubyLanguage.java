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
        StringBuilder code = new StringBuilder("require 'mongo'\n\n"
                + "client = Mongo::Client.new(['localhost:27017'], database: " + singleQuoted(databaseName(query)) + ")\n"
                + "collection = client[" + singleQuoted(collectionName(query)) + "]\n\n"
                + "filter = " + parse(filter(query)) + "\n"
                + "view = collection.find(filter)");
        appendOptions(code, query, RubyLanguage::parse, "\n  .projection(%s)", "\n  .sort(%s)", "\n  .skip(%s)", "\n  .limit(%s)");
        return code.append("\n\n"
                + "view.each do |document|\n"
                + "  puts document\n"
                + "end\n").toString();
    }

    private static String parse(String json) {
        return "BSON::ExtJSON.parse(" + singleQuoted(json) + ")";
    }
}
