/*
 * Results view for an SQL tab, with a Refresh button at the start of its paging toolbar that is
 * disabled until the paging items are updated. Refreshes reset the main window's actions, and
 * exports go to the main window. The context menu is filled only once a result and a connection
 * exist.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.EditionFeature;
import app.utils.connman.Connection2;
import t3.utils.context.ConnectionContext;
import app.utils.docsview.DocumentActionState;
import app.utils.docsview.DocumentToolbarModel;
import app.utils.docsview.KeyBuilder;
import t3.utils.export.ExportFormat;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import app.utils.uuid.ViewType;
import t3.utils.widgets.WidgetUtils;

class SqlResultsPanel extends DocumentToolbarModel {
    final SqlTab tab;

    SqlResultsPanel(
            SqlTab sqlTab,
            Composite parent,
            KeyBuilder keyBuilder,
            ConnectionContext context,
            Connection2 csm,
            ViewType viewType,
            EditionFeature appFeature
    ) {
        // tab is assigned before the superclass constructor runs, so any override that constructor
        // calls already sees it.
        tab = sqlTab;
        super(parent, keyBuilder, context, csm, viewType, appFeature);
    }

    @Override
    protected void createPagingItems() {
        // These items are created before super.createPagingItems, so the Refresh button and the
        // item after it come first on the toolbar.
        actionItem = new ToolItem(pagingToolBar, SWT.PUSH);
        actionItem.setImage(IconFactory.getImage(IconName.Refresh));
        actionItem.setToolTipText("Refresh");
        actionItem.addSelectionListener(new SqlPanelRefreshListener(this));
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
        tab.appWindow.exportCurrent();
    }

    @Override
    protected void buildContextMenu(Menu menu, DocumentActionState docState) {
        // All three must hold: there is a query result, isReadyToLoad is true, and there is a
        // connection. Otherwise nothing is added to the menu here.
        if (queryResult != null && isReadyToLoad() && getConnection() != null) super.buildContextMenu(menu, docState);
    }
}
