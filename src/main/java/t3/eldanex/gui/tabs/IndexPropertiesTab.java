package t3.eldanex.gui.tabs;

import org.eclipse.swt.widgets.Composite;

import eldanex.gui.TabOpener;
import app.utils.connman.Connection2;
import t3.eldanex.gui.tabs2.BaseTab;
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
}
