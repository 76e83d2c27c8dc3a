/*
 * Tab that reads the server's build information over its connection and shows it as a fully
 * expanded tree. refresh starts the fetch and shows progress; on the UI thread it then either
 * shows the result and logs a success to telemetry, or shows an error dialog and finishes loading,
 * also sending unauthorized Mongo errors to telemetry. The tab is built directly through create or
 * rebuilt from a saved config, which binds a connection and refreshes once one is available.
 * Exporting selects the tab's connection in the current window.
 */
package t3.eldanex.gui.tabs2;

import com.mongodb.MongoException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import eldanex.gui.TabOpener;
import app.utils.DocumentResult;
import t3.utils.config.ArgumentMap;
import t3.utils.config.TabConfig;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.telemetry.Telemetry;

public final class ServerBuildInfoTab extends BaseTab implements t3.eldanex.gui.server.ServerTab {
    /**
     * Substring searched for in error messages to pick out unauthorized failures.
     */
    private static final String UNAUTHORIZED_MESSAGE = "Unauthorized";
    private static final String TAB_NAME = "ServerBuildInfoTab";


    public static ServerBuildInfoTab create(Composite parent, TabOpener appWindow, Connection2 connection) {
        ServerBuildInfoTab tab = new ServerBuildInfoTab(parent, appWindow, connection);
        tab.postCreate();
        return tab;
    }


    public ServerBuildInfoTab(Composite parent, TabOpener appWindow, Connection2 connection) {
        super(parent, appWindow, connection);

        infoLabel.setText("Server Build Info");
    }

    /**
     * Rebuild path from a saved config: it starts with no connection and refreshes on the UI
     * thread once bindConnection supplies one.
     */
    public ServerBuildInfoTab(ViewFormat config, ArgumentMap args) {
        this((Composite) args.get("parent"), (TabOpener) args.get("appWindow"), null);
        bindConnection(config, connection -> runInUi(() -> {
            dataProvider.setConnection(connection);
            refresh();
        }));
    }


    // Data export

    @Override
    public void exportData() {
        if (! isExportable())
            return;

        super.exportData();

        TabOpener appWindow = TabOpener.getCurrent();
        appWindow.selectConnection(getConnection());
    }

    /**
     * Refreshes the tab according to the current settings.
     */
    @Override
    public void refresh() {
        if (busy) {
            Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
            return;
        }

        Display display = getDisplay();

        // The fetch takes only the connection and two callbacks; each checks the captured display
        // before posting to the UI thread.
        getConnection().getStatistics().fetchBuildInfo(getConnection(), result -> {
            if (display.isDisposed())
                return;

            display.asyncExec(() -> {
                finishLoading();

                showResult(result, /* reset */ false);
                // Success is logged only after the result has been shown.
                Telemetry.INSTANCE.logServerBuildInfoSuccessful();
            });
        }, ex -> {
            if (display.isDisposed())
                return;

            display.asyncExec(() -> {
                // track the unauthorized exceptions here in usage telemetry
                if (null != ex && ex.getMessage() != null && ex.getMessage().contains(UNAUTHORIZED_MESSAGE) && ex instanceof MongoException ) {
                    MongoException me = (MongoException) ex;
                    Telemetry.INSTANCE.logFailedReadingServerBuildInfo(me);
                }
                // The error dialog appears for every failure, before finishLoading runs.
                showErrorDialog("Server Build Info", ex);
                finishLoading();
            });
        });

        showProgress("Reading server build info", true, false);
        dataLoaded = false;
    }


    /**
     * Sets the result into the view and updates the GUI.
     * Always expands all tree nodes.
     */
    @Override
    public void showResult(DocumentResult result, boolean restoreSelection) {
        if (isDisposed())
            return;

        super.showResult(result, restoreSelection);

        // The expansion follows the base class's showResult, so it covers the nodes of the new
        // result.
        docsView.getTreeView().getTreeViewer().expandAll();
    }


    /**
     * Builds the object that is stored as the tab definition.
     */
    public final ViewFormat buildConfig() {
        ViewFormat config = new ViewFormat();
        writeBaseConfig(config);
        writeViewConfig(config);
        return config;
    }

    @Override
    public TabConfig getConfig() {
        return buildConfig();
    }

}
