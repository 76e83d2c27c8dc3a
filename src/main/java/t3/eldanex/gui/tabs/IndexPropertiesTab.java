package t3.eldanex.gui.tabs;

import org.eclipse.swt.widgets.Composite;

import eldanex.gui.TabOpener;
import app.utils.connman.Connection2;
import t3.eldanex.gui.tabs2.BaseTab;
import t3.eldanex.gui.tabs2.IndexPropertiesTabSpec;
import t3.utils.config.ArgumentMap;
import t3.utils.config.TabConfig;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Tab showing the definition and size of one index of a collection.
 */
public final class IndexPropertiesTab extends BaseTab {

    private final String indexName;

    public static IndexPropertiesTab create(Composite parent, TabOpener appWindow, Connection2 connection, String indexName) {
        IndexPropertiesTab tab = new IndexPropertiesTab(parent, appWindow, connection, indexName);
        tab.postCreate();
        return tab;
    }

    private IndexPropertiesTab(Composite parent, TabOpener appWindow, Connection2 connection, String indexName) {
        super(parent, appWindow, connection);
        this.indexName = indexName;

        infoLabel.setText("Index Properties");
    }

    /**
     * Restores a saved tab: it starts without a connection and loads once bindConnection
     * supplies one.
     */
    public IndexPropertiesTab(IndexPropertiesTabSpec config, ArgumentMap args) {
        this((Composite) args.get("parent"), (TabOpener) args.get("appWindow"), null, config.get("indexName"));
        bindConnection(config, connection -> runInUi(() -> {
            dataProvider.setConnection(connection);
            refresh();
        }));
    }

    /**
     * Reads the index of the tab's collection again and shows it.
     */
    @Override
    public void refresh() {
        if (busy) {
            Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        appWindow.getMongoService().getDocsView().runDatabaseCommand(getConnection(), databaseName, collectionName,
                indexName, this);
    }

    /**
     * Builds the object that is stored as the tab definition.
     */
    @Override
    public TabConfig getConfig() {
        IndexPropertiesTabSpec config = new IndexPropertiesTabSpec();
        writeBaseConfig(config);
        writeViewConfig(config);
        if (indexName != null)
            config.append("indexName", indexName);
        return config;
    }
}
