package app.utils.gui;

import t3.utils.queries.saved.dialogs.SaveTrigger;

/**
 * A query tab that loads and saves its script as a saved query.
 */
public interface ScriptHost {
    void loadQuery();

    boolean saveQuery(SaveTrigger trigger);

    boolean isSingleQueryLoaded();

    boolean isReadOnlyView();

    void setDatabaseTitle(String collectionName);
}
