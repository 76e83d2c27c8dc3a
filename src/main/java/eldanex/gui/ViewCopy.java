package eldanex.gui;

import t3.utils.tree.TableDataSource;

/**
 * One view to copy into another database, with the name it gets there.
 */
class ViewCopy {

    final TableDataSource source;
    final String target;

    ViewCopy(TableDataSource source, String target) {
        this.source = source;
        this.target = target;
    }
}
