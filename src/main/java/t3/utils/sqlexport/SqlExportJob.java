package t3.utils.sqlexport;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

import t3.utils.sqlexport.mongomappings.SqlRecordSession;

/**
 * A running export to SQL: its log session, the number of documents written so far, and the
 * statements that undo it, known once it has ended.
 */
public class SqlExportJob {

    private final SqlRecordSession session;
    private final AtomicLong progress = new AtomicLong();
    private final CompletableFuture<List<String>> revertStatements = new CompletableFuture<>();

    public SqlExportJob(SqlRecordSession session) {
        this.session = session;
    }

    public SqlRecordSession getSession() {
        return session;
    }

    public AtomicLong getProgress() {
        return progress;
    }

    public CompletableFuture<List<String>> getRevertStatements() {
        return revertStatements;
    }
}
