/*
 * A live cursor view for an SQL tab that puts a Refresh button at the start of its paging toolbar.
 * The button is disabled when created and enabled once the paging items are updated. Refreshes and
 * exports are passed back to the tab's main window.
 */
package t3.eldanex.gui.sqltab;

import com.mongodb.client.MongoCursor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.EditionFeature;
import t3.utils.context.ConnectionContext;
import app.utils.docsview.KeyBuilder;
import t3.utils.docsview.live.LiveCursorView;
import t3.utils.export.ExportFormat;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.query.model.DataSource2;
import app.utils.uuid.ViewType;
import t3.utils.widgets.WidgetUtils;

class SqlBookmarkPanel extends LiveCursorView {
    final SqlTab tab;

    SqlBookmarkPanel(
            SqlTab sqlTab,
            Composite parent,
            KeyBuilder keyBuilder,
            DataSource2 docSource,
            DataSource2 secondarySource,
            MongoCursor aCursor,
            ConnectionContext context,
            ViewType viewType,
            Runnable diffHandler,
            int initialLimit,
            EditionFeature feature
    ) {
        // tab is assigned before the superclass constructor runs, so any override that constructor
        // calls already sees it.
        tab = sqlTab;
        super(parent, keyBuilder, docSource, secondarySource, aCursor, context, viewType, diffHandler, initialLimit, feature);
    }

    @Override
    protected void createPagingItems() {
        // These items are created before super.createPagingItems, so the Refresh button and the
        // item after it come first on the toolbar.
        actionItem = new ToolItem(pagingToolBar, SWT.PUSH);
        actionItem.setImage(IconFactory.getImage(IconName.Refresh));
        actionItem.setToolTipText("Refresh");
        actionItem.addSelectionListener(new CursorPanelRefreshListener(this));
        actionItem.setEnabled(false);
        pagingItems.add(WidgetUtils.createToolItem(pagingToolBar, 8));
        super.createPagingItems();
    }

    @Override
    public void refreshView2() {
        super.refreshView2();
        // After a refresh, the menus of this panel's shell follow its selected tab.
        tab.appWindow.resetActions(this.getShell());
    }

    @Override
    public void updatePagingItems() {
        super.updatePagingItems();
        // The disposed check is needed because SWT throws when setEnabled is called on a disposed
        // widget.
        if (!WidgetUtils.isDisposed(actionItem)) actionItem.setEnabled(true);
    }

    @Override
    public void onExport(ExportFormat ee) {
        // Export of any format is handed to the main window's exportCurrent.
        tab.appWindow.exportCurrent();
    }
}
