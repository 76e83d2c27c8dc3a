package t3.utils.shell.command.parse;

import org.apache.commons.lang3.StringUtils;

import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.parser.IfStmtContext;
import t3.utils.query.model.ParsedQuery;

/**
 * Recognises find queries such as db.orders.find({a: 1}).sort({b: -1}).limit(5) among shell
 * statements and turns them into queries the visual tools can load; also formats statements for
 * sending to the shell.
 */
public class StatementParser {
    private IfStmtContext context;

    /** Selects the statement that create turns into a query. */
    public StatementParser forContext(IfStmtContext context) {
        this.context = context;
        return this;
    }

    /**
     * The find query of the selected statement, or null when it is not one. A query on db leaves
     * the database unnamed; db.getSiblingDB("name") names it.
     */
    public ParsedQuery create() throws JsonValidationException {
        FindCall call = context == null ? null : FindCall.of(FindCall.textOf(context));
        if (call == null) {
            return null;
        }
        ParsedQuery query = ParsedQuery.of(call.database, call.collection);
        query.setQueryAndProjection(call.filter, call.projection);
        if (call.sort != null) {
            query.setSort(call.sort);
        }
        if (call.skip != null) {
            query.setSkip(call.skip);
        }
        if (call.limit != null) {
            query.setLimit(call.limit);
        }
        return query;
    }

    public static boolean isParseable(IfStmtContext context) {
        return context != null && FindCall.of(FindCall.textOf(context)) != null;
    }

    /** The statement as it is sent to the shell: without surrounding blanks and a final semicolon. */
    public static String formatStatement(String text, IfStmtContext context) {
        String result = StringUtils.strip(text);
        if (result.endsWith(";")) {
            result = StringUtils.stripEnd(result.substring(0, result.length() - 1), null);
        }
        return result;
    }
}
