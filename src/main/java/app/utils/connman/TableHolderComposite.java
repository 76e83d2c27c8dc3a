package app.utils.connman;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.SplitContainer;

/**
 * Holds the operations table of the progress dialog's details pane, which lays it out with a
 * table column layout.
 */
class TableHolderComposite extends Composite {

    TableHolderComposite(SplitContainer parent, int style) {
        super(parent, style);
    }
}
