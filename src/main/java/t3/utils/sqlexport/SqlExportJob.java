package t3.utils.sqlexport;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import t3.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.veltavio.SqlExpression;

/**
 * A running export to SQL: its log session, the number of documents written so far, and the
 * statements that undo it, known once it has ended.
 */
public class SqlExportJob {

    private final SqlRecordSession session;
    private final AtomicLong progress = new AtomicLong();
    private final AtomicReference<List<SqlExpression>> revertStatements = new AtomicReference<>();

    public SqlExportJob(SqlRecordSession session) {
        this.session = session;
    }

    public SqlRecordSession getSession() {
        return session;
    }

    public AtomicLong getProgress() {
        return progress;
    }

    /** The statements that undo the export, set as it ends; null before. */
    public AtomicReference<List<SqlExpression>> getRevertStatements() {
        return revertStatements;
    }
}
