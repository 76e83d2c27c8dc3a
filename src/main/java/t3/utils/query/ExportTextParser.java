package t3.utils.query;

import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.query.model.ParsedQuery;
import t3.utils.shell.command.parse.ShellCommand;
import t3.utils.shell.command.parse.Statement;
import t3.utils.shell.command.parse.StatementParser;

/**
 * Reads a find query from pasted or exported shell text, such as
 * db.orders.find({a: 1}).sort({b: -1}).limit(5).
 */
public class ExportTextParser {

    private ExportTextParser() {
    }

    /** The first find query of the text, or null when the text holds none. */
    public static ParsedQuery parse(String text) throws JsonValidationException {
        if (text == null || text.isBlank()) {
            return null;
        }
        for (Statement statement : ShellCommand.parse(text, false).getStatements()) {
            if (StatementParser.isParseable(statement.getContext())) {
                return new StatementParser().forContext(statement.getContext()).create();
            }
        }
        return null;
    }
}
