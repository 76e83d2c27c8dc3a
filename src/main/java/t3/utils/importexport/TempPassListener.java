package t3.utils.importexport;

import t3.utils.data.importexport.task.ExportListener;
import t3.utils.importexport.task.ExportTask;

/**
 * Listens to the first pass of a two-pass copy (source to temporary collection) and logs how many
 * documents it moved before the second pass starts.
 */
class TempPassListener extends ForwardingExportListener {

    private final ImportExportService service;

    TempPassListener(ImportExportService service, ExportListener delegate) {
        super(delegate);
        this.service = service;
    }

    @Override
    public void finish(ExportTask t) {
        log(service.formatCount(t.getProgress()) + " documents copied to the temporary collection");
        super.finish(t);
    }
}
