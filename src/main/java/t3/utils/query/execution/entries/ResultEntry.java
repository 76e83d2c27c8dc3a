package t3.utils.query.execution.entries;

import app.utils.connman.Connection2;
import app.utils.document.DocumentNode;
import t3.utils.query.results.ExecutionResult;

/**
 * An IntelliShell output entry whose result is a document, shown in the result view.
 */
public class ResultEntry {

    private final Connection2 connection;
    private final ExecutionResult result;
    private final DocumentNode viewNode;

    public ResultEntry(Connection2 connection, ExecutionResult result, DocumentNode viewNode) {
        this.connection = connection;
        this.result = result;
        this.viewNode = viewNode;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public ExecutionResult getResult() {
        return result;
    }

    /** The document the statement returned. */
    public DocumentNode getViewNode() {
        return viewNode;
    }
}
