package t3.utils.mongo.operators;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.eldanex.gui.aggregation.AggregationStage;
import app.utils.CompletionItem;
import t3.utils.connman.version.MongoToolVersion;
import t3.utils.editor.source.DocSection;

// Helpers that build help documents, and the constant lists of shell helpers and builtin functions.
public class MongoShellHelp {

    /**
     * The result has no link and one DESCRIPTION element holding the definition.
     */
    private static Document describe(String definition) {
        return buildDocument(null,
                DocSection.DESCRIPTION, definition);
    }

    // Arguments: a link, then pairs of section type and section text.
    private static Document buildDocument(Object... parts) {
        // parts[0] must be a String or null; a null link is stored as null in the result. Any
        // other type throws ClassCastException.
        String link = (String) parts[0];
        List elements = new ArrayList();
        // Stepping by two reads one section and its text together. With an even number of parts
        // the last section has no text and parts[i+1] throws ArrayIndexOutOfBoundsException; for
        // example four parts give i=1 and then i=3, which reads parts[4].
        for (int i = 1; i < parts.length; i+=2) {
            // The section is stored by its toString(), so renaming a DocSection constant changes
            // the stored "type" value.
            DocSection section = (DocSection) parts[i];
            String value = (String) parts[i+1];
            elements.add(new Document()
                    .append("type", section.toString())
                    .append("value", value));
        }
        return new Document().append("link", link).append("elements", elements);
    }

    /**
     * The completion label is the operator name and its help is built only from the definition.
     */
    private static CompletionItem operatorCompletion(AggregationStage operator) {
        return new CompletionItem(operator.getOperatorName(), "operator",
                describe(operator.getDefinition()));
    }

    /**
     * Items with withVersions are limited to a version range; the first argument is null here, so
     * those items have no lower bound.
     */
    public static final ImmutableList shellHelpers = ImmutableList.of(
            // Shell helpers
            new CompletionItem("help", "shell-helper", ""),
            new CompletionItem("show ", "shell-helper", ""),
            new CompletionItem("it", "shell-helper", ""),
            new CompletionItem("exit", "shell-helper", ""),
            new CompletionItem("help admin", "shell-helper", ""),
            new CompletionItem("help connect", "shell-helper", ""),
            new CompletionItem("help keys", "shell-helper", ""),
            new CompletionItem("help misc", "shell-helper", ""),
            new CompletionItem("help mr", "shell-helper", ""),
            new CompletionItem("show databases", "shell-helper", ""),
            new CompletionItem("show dbs", "shell-helper", ""),
            new CompletionItem("show collections", "shell-helper", ""),
            new CompletionItem("show users", "shell-helper", "").withVersions(null, MongoToolVersion.of(0,3,1)),
            new CompletionItem("show profile", "shell-helper", "").withVersions(null, MongoToolVersion.of(0,3,1)),
            new CompletionItem("show logs", "shell-helper", "").withVersions(null, MongoToolVersion.of(0,3,1)),
            new CompletionItem("show log", "shell-helper", "").withVersions(null, MongoToolVersion.of(0,3,1)),
            new CompletionItem("show roles", "shell-helper", ""),
            new CompletionItem("use <database-name>", "shell-helper", "")
    );

    /**
     * The signature strings use "?" to mark optional arguments. Two items are version-limited, and
     * one of them has bounds on both sides.
     */
    public static final ImmutableList builtinFunctions = ImmutableList.of(
            // Builtin functions
            new CompletionItem("ObjectId", "function", "ObjectId(text?)"),
            new CompletionItem("BinData", "function", "BinData(type, base64)"),
            new CompletionItem("Date", "function", "Date(text?)"),
            new CompletionItem("DBRef", "function", "DBRef(ref, id, db?)"),
            new CompletionItem("Code", "function", "Code(script?)"),
            new CompletionItem("NumberInt", "function", "NumberInt(number?)"),
            new CompletionItem("NumberLong", "function", "NumberLong(number?)"),
            new CompletionItem("NumberDecimal", "function", "NumberDecimal(number?)")
                    .withVersions(MongoToolVersion.of(3,4,0), null),
            new CompletionItem("Timestamp", "function", "Timestamp(time?, offset?)"),
            new CompletionItem("MinKey", "function", "MinKey()"),
            new CompletionItem("MaxKey", "function", "MaxKey()"),
            new CompletionItem("convertShardKeyToHashed", "function", "convertShardKeyToHashed()")
                    .withVersions(MongoToolVersion.of(4,0,0), MongoToolVersion.of(1,6,1))

    );
}
