package t3.utils.shell.parse.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.utils.shell.command.parse.ShellCommand;
import t3.utils.shell.command.parse.Statement;

/**
 * The statements of the query text in the shell editor, parsed once per change, for finding the
 * statement at the caret.
 */
public class QueryModel {
    private final String text;
    private final boolean scriptMode;
    private final List<QueryNode> statements;

    private QueryModel(String text, boolean scriptMode, List<QueryNode> statements) {
        this.text = text;
        this.scriptMode = scriptMode;
        this.statements = statements;
    }

    public static QueryModel parse(String text, boolean scriptMode) {
        ShellCommand command = ShellCommand.parse(text, scriptMode);
        List<QueryNode> nodes = new ArrayList<>();
        for (Statement statement : command.getStatements()) {
            nodes.add(new QueryNode(statement.getContext(), statement.getStart(), statement.getEnd(),
                    statement.isCollectionAccess()));
        }
        return new QueryModel(command.getText(), scriptMode, Collections.unmodifiableList(nodes));
    }

    public List<QueryNode> getStatements() {
        return statements;
    }

    /** The statement at the given offset, or null when the offset is between statements. */
    public QueryNode findNode(int offset) {
        for (QueryNode node : statements) {
            if (node.contains(offset)) {
                return node;
            }
        }
        return null;
    }

    /** The statement at the given offset when it works on a collection, else null. */
    public QueryNode findNodeWithCollection(int offset) {
        QueryNode node = findNode(offset);
        return node != null && node.isCollectionAccess() ? node : null;
    }

    @Override
    public String toString() {
        return (scriptMode ? "script: " : "query: ") + text;
    }
}
