package t3.eldanex.gui.detail;

import app.utils.connman.Connection2;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.tabs.IndexPropertiesTab;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * A detail tab on one index of a collection: the index properties tab, placed in the given tab
 * item and loaded for the database and collection.
 */
public final class DetailTab {

    private final IndexPropertiesTab tab;

    private DetailTab(IndexPropertiesTab tab) {
        this.tab = tab;
    }

    public static DetailTab create(FocusableControl parent, TabOpener appWindow, Connection2 connection, String database,
            String collection, String indexName, ComboField tabItem) {
        IndexPropertiesTab tab = IndexPropertiesTab.create(parent, appWindow, connection, indexName);
        tab.setDatabaseName(database);
        tab.setCollectionName(collection);
        tabItem.setControl(tab);
        tab.refresh();
        return new DetailTab(tab);
    }

    public IndexPropertiesTab getTab() {
        return tab;
    }
}
