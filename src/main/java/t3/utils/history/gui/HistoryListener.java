/*
 * Callbacks for showing an entry or its details and for reporting changed data.
 */
package t3.utils.history.gui;

import t3.eldanex.gui.bookmark.OpenTarget;

public interface HistoryListener {
    void showEntry(OpenTarget item);
    void showEntryDetails(OpenTarget item, boolean onBackEnds);
    void onDataChanged();
}
