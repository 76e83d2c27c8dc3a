/*
 * Adapts the shared DocumentsView for the history action preview. It keeps a reference to its
 * owning PreviewPanel, overrides export as its own doc comment describes, and changes the label of
 * the inherited find tool item.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import eldanex.gui.TabOpener;
import t3.utils.context.ConnectionContext;
import app.utils.docsview.DocumentsView;
import app.utils.docsview.KeyBuilder;
import t3.utils.export.ExportFormat;
import app.utils.uuid.ViewType;

class PreviewDocumentsView extends DocumentsView {

    final PreviewPanel panel;

    PreviewDocumentsView(PreviewPanel panel, Composite parent, KeyBuilder keyBuilder,
            ConnectionContext session, ViewType defaultViewType, int pageSize) {
        super(parent, keyBuilder, session, defaultViewType, pageSize);
        this.panel = panel;
    }

    /**
     * The export format is ignored; export only triggers a refresh of the current tab's view.
     */
    @Override
    public void onExport(ExportFormat target) {
        TabOpener.getCurrent().refreshView();
    }

    /**
     * Reuses the item built by the base class and only sets its text.
     */
    @Override
    public ToolItem createFindItem(ToolBar toolBar) {
        ToolItem item = super.createFindItem(toolBar);
        item.setText("Find value");
        return item;
    }
}
