package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * The "(change)" link beside the chosen target database: offers the target server's databases
 * again, in a menu over the panel's mode area.
 */
class ChangeDatabaseLinkListener extends MouseAdapter {

    final MigrationPanel owner;
    final Composite modeArea;

    ChangeDatabaseLinkListener(MigrationPanel owner, Composite modeArea) {
        this.owner = owner;
        this.modeArea = modeArea;
    }

    @Override
    public void mouseUp(MouseEvent event) {
        SelectDatabaseLinkListener.showDatabaseMenu(owner, modeArea);
    }
}
