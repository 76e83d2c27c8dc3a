package t3.utils.importexport;

import t3.utils.data.importexport.task.ExportListener;

/**
 * Listens to the first pass of a masked two-pass copy, in which the documents reach the
 * temporary collection before their values are masked on the way to the target.
 */
class PasswordRevealListener extends TempPassListener {

    PasswordRevealListener(ImportExportService service, ExportListener delegate) {
        super(service, delegate);
    }
}
