/*
 * Callback for refreshing a view; export notification does nothing unless overridden.
 */
package app.utils.docsview;

import t3.utils.export.ExportFormat;

public interface DocsViewCallback {

    void refreshView();

    default void onExport(ExportFormat format) {
    }

}
