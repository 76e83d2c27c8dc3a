package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import app.utils.document.Collection2;
import t3.utils.data.importexport.sink.ProgressCallback;
import t3.utils.data.importexport.sink.Sink;

/**
 * A masked document waiting in a batch, with the progress callback to pass on when the batch is
 * written.
 */
final class BatchedRecord {

    private final Collection2 record;
    private final ProgressCallback callback;

    private BatchedRecord(Collection2 record, ProgressCallback callback) {
        this.record = record;
        this.callback = callback;
    }

    static BatchedRecord of(Collection2 record, ProgressCallback callback) {
        return new BatchedRecord(record, callback);
    }

    void flushTo(Sink sink) {
        sink.write(record, callback);
    }
}
