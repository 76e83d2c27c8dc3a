package app.utils;

import t3.utils.widgets.tabs.ComboField;

/**
 * Builds the titles of main-window tabs from their kind and the database and collection they show.
 */
public final class TabTitles {

    private TabTitles() {
    }

    /** Sets a title such as "SQL mydb.orders" on the tab. */
    public static void setTitle(ComboField tab, TabKind kind, String database, String collection) {
        tab.setText(kind.getPrefix() + " " + database + "." + collection);
    }
}
