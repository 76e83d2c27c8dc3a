package app.utils.docsview;

import t3.utils.export.ExportRequest;

/**
 * Callbacks from a documents view; export does nothing unless overridden.
 */
public interface DocsViewCallback {

    void refreshView();

    default void onExport(ExportRequest request) {
    }

}
