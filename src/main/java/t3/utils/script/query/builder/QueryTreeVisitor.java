package t3.utils.script.query.builder;

import t3.utils.parser.IfStmtContext;
import t3.utils.shell.command.parse.StatementParser;

/**
 * Finds the find calls among a script's statements and gives the builder of each one's query.
 */
public class QueryTreeVisitor {

    /** Whether the statement is a db.collection.find(...) chain that a query can be built from. */
    public static boolean isFindCall(IfStmtContext statement) {
        return StatementParser.isParseable(statement);
    }

    public QueryOptionsBuilder visit(IfStmtContext statement) {
        return new QueryOptionsBuilder(statement);
    }
}
