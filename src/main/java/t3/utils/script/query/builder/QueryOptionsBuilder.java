package t3.utils.script.query.builder;

import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.parser.IfStmtContext;
import t3.utils.query.model.ParsedQuery;
import t3.utils.shell.command.parse.StatementParser;

/**
 * Builds the query (filter, projection, sort, skip and limit) of one find call of a script.
 */
public class QueryOptionsBuilder {

    private final IfStmtContext statement;

    QueryOptionsBuilder(IfStmtContext statement) {
        this.statement = statement;
    }

    /** The find call's query; null when the statement is not a find call. */
    public ParsedQuery create() throws JsonValidationException {
        return new StatementParser().forContext(statement).create();
    }
}
