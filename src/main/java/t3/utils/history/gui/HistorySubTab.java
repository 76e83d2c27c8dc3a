package t3.utils.history.gui;

import org.eclipse.swt.widgets.Composite;

import app.utils.QueryType;
import t3.eldanex.gui.bookmark.HistoryStoreBase;

/**
 * One page of the saved-queries window (the history or the saved queries): it builds its control,
 * loads and filters its entries, and applies, removes or clears the selected ones.
 */
public interface HistorySubTab {

    Composite createControl(Composite parent);

    QueryType getQueryType();

    /** Loads the entries matching the query; selectionCollection clears the selection after. */
    void loadHistory(String query, boolean selectionCollection);

    /** Puts the filter text the page was opened with back into its search field. */
    void restoreInitialQuery();

    void createHistoryToolbar(Composite parent);

    HistoryStoreBase getHistoryManager();

    void createDetailView(Composite parent);

    void onVisibilityChanged(boolean visible);

    void deselectAll();

    void updateButtons();

    /** Applies the selected entry. */
    void applyPrimary();

    /** Applies the selected entry and runs it, or makes it the default. */
    void applySecondary();

    void removeSelected();

    void clearAll();
}
