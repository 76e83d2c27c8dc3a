/*
 * Tab listing statistics for all collections of one database. Construction sets the label and a
 * natural-order, headerless, gridded, auto-sized table, and the toolbar gains a button that jumps
 * to the last page. refresh asks the connection's statistics service for the data and shows
 * progress; the callbacks post the result or an error message back to the UI thread. showResult
 * always brings the table view to the front and resyncs the last-page button, which setBusy and
 * page-size changes also update. The tab is saved as a config holding the base and view settings
 * plus the database name, and rebuilding from one binds a connection and refreshes once it is
 * available.
 */
package t3.eldanex.gui.tabs2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

import eldanex.gui.TabOpener;
import app.utils.DocumentResult;
import t3.utils.config.ArgumentMap;
import t3.utils.config.TabConfig;
import app.utils.connman.Connection2;
import app.utils.docsview.SortOrder;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.WidgetUtils;

public final class CollectionStatsTab extends BaseTab {
    /**
     * Created in createToolbar and disabled until a non-empty page is shown; every update checks
     * isDisposed first so nothing touches a disposed button.
     */
    protected ToolItem lastPageButton;

    private static final String TAB_NAME = "AllCollectionStatsTab";

    // Factory

    public static CollectionStatsTab create(Composite parent, TabOpener appWindow, Connection2 connection) {
        CollectionStatsTab tab = new CollectionStatsTab(parent, appWindow, connection);
        tab.postCreate();
        return tab;
    }


    /**
     * The BaseTab constructor builds the layout first, so infoLabel and docsView already exist
     * when configured here.
     */
    public CollectionStatsTab(Composite parent, TabOpener appWindow, Connection2 connection) {
        super(parent, appWindow, connection);

        infoLabel.setText("Collection Statistics");
        docsView.getTreeView().setSortOrder(SortOrder.Natural);
        docsView.getTableView().setSortOrder(SortOrder.Natural);
        docsView.getTableView().setShowHeader(false);
        docsView.getTableView().setShowGrid(true);
        docsView.getTableView().setAutoSize(true);

        // The tab attaches to the content panel; moveAbove then places the toolbar, a sibling of
        // the label in that panel, above the info label.
        attachToParent(infoLabel.getParent());
        toolbar.moveAbove(infoLabel);
    }

    /**
     * Rebuild path from a saved config: the widgets come from the argument map with no connection
     * yet, the database name is read under the "database" key, and once bindConnection supplies a
     * connection it is set on the data provider and the tab refreshes on the UI thread.
     */
    public CollectionStatsTab(AuthSettings config, ArgumentMap args) {
        this((Composite) args.get("parent"),
                (TabOpener) args.get("appWindow"),
                null);
        databaseName = (String) config.get("database");
        bindConnection(config, connection -> runInUi(() -> {
            dataProvider.setConnection(connection);
            refresh();
        }));
    }


    @Override
    protected void initExtras() {
    }


    /**
     * Adds elements to the tab's internal tool bar.
     */
    @Override
    protected void createToolbar() {
        // The separator and last-page button follow the base toolbar items, and the button starts
        // disabled.
        super.createToolbar();
        toolBarControls.add(WidgetUtils.separator(toolBar, 4));

        lastPageButton = new ToolItem(toolBar, SWT.PUSH);
        lastPageButton.setImage(IconFactory.getImage(IconName.LastPage));
        lastPageButton.setToolTipText("Show last page of results");
        lastPageButton.addSelectionListener(new LastPageListener(this));
        lastPageButton.setEnabled(false);
    }


    protected void goToLastPage() {
        // Start of the last page; a total of 45 with a page size of 20 gives offset 40, and a
        // total of 40 gives offset 20.
        goToPage(Math.max(0, ((pager.getTotalCount() - 1) / pageSize) * pageSize), pageSize);
    }


    @Override
    public void setBusy(boolean busy) {
        super.setBusy(busy);

        if (! WidgetUtils.isDisposed(lastPageButton)) {
            // The button is only enabled while not busy and the page holds data.
            lastPageButton.setEnabled(! busy && ! isEmptyPage());
        }
    }


    /**
     * The base class's limit is returned unchanged; here the button is enabled whenever the page
     * holds data, without looking at busy.
     */
    @Override
    protected int onPageSizeChanged(int page, int pageSize) {
        int limit = super.onPageSizeChanged(page, pageSize);

        if (! WidgetUtils.isDisposed(lastPageButton)) {
            lastPageButton.setEnabled(! isEmptyPage());
        }

        return limit;
    }


    // Data export

    @Override
    public void exportData() {
        if (! isExportable())
            return;

        super.exportData();

        TabOpener appWindow = TabOpener.getCurrent();
        appWindow.selectDatabaseItem(getConnection(), getSelectedDatabase());
    }

    /**
     * Refreshes the tab according to the current settings.
     */
    @Override
    public void refresh() {
        // A refresh while busy is refused with a dialog rather than queued.
        if (busy) {
            Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
            return;
        }

        // The display is captured here so the callbacks can check for disposal and post their work
        // back to the UI thread.
        Display display = getDisplay();

        // The success callback must return a value and returns null on every path; the error
        // callback returns nothing.
        getConnection().getStatistics().fetchStats(getConnection(), databaseName, result -> {
            if (display.isDisposed())
                return null;

            display.asyncExec(() -> {
                finishLoading();
                showResult(result, /* reset */ false);
            });
            return null;
        }, ex -> {
            if (display.isDisposed())
                return;

            display.asyncExec(() -> showErrorMessage("All Collection Statistics", ex));
        });

        // Progress is shown after the fetch has been started, and dataLoaded is cleared.
        showProgress("Reading statistics", true, false);
        dataLoaded = false;
    }


    /**
     * Sets the result into the view and updates the GUI.
     * Always puts the table view on top.
     */
    @Override
    public void showResult(DocumentResult result, boolean restoreSelection) {
        // A result can arrive after the tab has been disposed; it is then ignored.
        if (isDisposed())
            return;

        super.showResult(result, restoreSelection);

        docsView.showTable();

        // The load ended before the result came in, so the button follows the page shown now.
        if (! WidgetUtils.isDisposed(lastPageButton)) {
            lastPageButton.setEnabled(! busy && ! isEmptyPage());
        }
    }


    /**
     * Builds the object that is stored as the tab definition.
     */
    public final AuthSettings buildConfig() {
        AuthSettings config = new AuthSettings();
        writeBaseConfig(config);
        writeViewConfig(config);

        if (databaseName != null)
            config.append("database", databaseName);
        return config;
    }

    @Override
    public TabConfig getConfig() {
        return buildConfig();
    }

}
