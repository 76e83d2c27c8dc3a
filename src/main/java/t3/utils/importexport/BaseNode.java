package t3.utils.importexport;

import java.util.EnumSet;
import java.util.List;

import t3.utils.data.importexport.task.ExportListener;
import t3.utils.importexport.task.ExportTask;

/**
 * Listens to one pass of a masked copy and forgets the ids of the documents chosen for masking
 * once the pass ends in one of the given ways (in any way where none is given).
 */
class BaseNode extends ForwardingExportListener {

    private final List idsForDataMasking;
    private final EnumSet<TaskEvent> events;

    BaseNode(ExportListener delegate, List idsForDataMasking, TaskEvent... events) {
        super(delegate);
        this.idsForDataMasking = idsForDataMasking;
        this.events = events.length == 0 ? EnumSet.of(TaskEvent.ALL) : EnumSet.of(events[0], events);
    }

    @Override
    public void finish(ExportTask t) {
        ended(t.isCancelled() ? TaskEvent.ON_ABORTED : TaskEvent.ON_COMPLETED);
        super.finish(t);
    }

    @Override
    public void fail(ExportTask t, Throwable e) {
        ended(TaskEvent.ON_FAILED);
        super.fail(t, e);
    }

    private void ended(TaskEvent event) {
        if (idsForDataMasking != null && (events.contains(TaskEvent.ALL) || events.contains(event))) {
            idsForDataMasking.clear();
        }
    }
}
