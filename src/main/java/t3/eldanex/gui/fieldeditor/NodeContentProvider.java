package t3.eldanex.gui.fieldeditor;

import t3.utils.migration.DatasetSource;

/**
 * A renamable entry of a field editor tree: a dataset source shown under a name of its own.
 */
class NodeContentProvider {
    private final DatasetSource source;
    private final String name;

    NodeContentProvider( DatasetSource source, String name ) {
        this.source = source;
        this.name = name;
    }

    /** @return the name shown in the tree. */
    String getName() {
        return this.name;
    }

    DatasetSource getSource() {
        return this.source;
    }
}
