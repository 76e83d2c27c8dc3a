package t3.eldanex.gui.stats;

import org.bson.Document;

import eldanex.gui.TabOpener;
import app.utils.connman.Connection2;
import t3.eldanex.gui.tabs.DatabaseStatsTab;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Tab showing the collStats document of one collection (its size, counts and index sizes) as a
 * fully expanded tree.
 */
public final class StatsTab extends DatabaseStatsTab {

    public static StatsTab create(FocusableControl parent, TabOpener appWindow, Connection2 connection) {
        StatsTab tab = new StatsTab(parent, appWindow, connection);
        tab.postCreate();
        return tab;
    }

    private StatsTab(FocusableControl parent, TabOpener appWindow, Connection2 connection) {
        super(parent, appWindow, connection, "Collection Statistics");
    }

    @Override
    protected Document statsCommand() {
        return new Document("collStats", collectionName);
    }
}
