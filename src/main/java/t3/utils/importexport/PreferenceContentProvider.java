package t3.utils.importexport;

import app.utils.docsview.DocsListenerBase;
import app.utils.docsview.DocsViewEvent;

/**
 * Reports the validation of a JSON file before its import to the progress task that waits on it.
 */
class PreferenceContentProvider extends StateMap {

    PreferenceContentProvider(ImportExportService service, DocsListenerBase listener, DocsViewEvent taskChain) {
        super(service, listener, taskChain, OperationType.IMPORT, true, "JSON validation: ");
    }
}
