package t3.eldanex.gui.actions;

import java.util.function.BiConsumer;

import app.sharing.DataSourceNode;

/**
 * A tree model that tells its listeners which node changed (or the id of a removed node) and can
 * be refreshed.
 */
public interface ChangeSource {

    void addListener(BiConsumer listener);

    void removeListener(BiConsumer listener);

    /** Calls every listener with the changed node and the id of a removed node; either may be null. */
    void fireChanged(DataSourceNode node, String id);

    void refresh();
}
