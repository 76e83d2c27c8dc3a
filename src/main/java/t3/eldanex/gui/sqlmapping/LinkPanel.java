package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.widgets.Composite;

/**
 * One page of the migration panel's target database status: the link or name shown for the current
 * connection state.
 */
class LinkPanel extends Composite {

    LinkPanel(Composite parent, int style) {
        super(parent, style);
    }
}
