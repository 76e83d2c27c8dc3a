package t3.eldanex.gui.collectionhistory;

import java.util.Map;

import t3.utils.state.DocumentNode;

/**
 * Saved state of a collection history tab: its database and collection names and the id of its
 * connection, read back when the session is restored.
 */
class ArgumentMap extends DocumentNode {

    private static final long serialVersionUID = 1L;

    ArgumentMap() {
    }

    /** The state as saved, to be read back when the tab is restored. */
    ArgumentMap(Map values) {
        super(values);
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public String getType() {
        return "CollectionHistoryTab";
    }
}
