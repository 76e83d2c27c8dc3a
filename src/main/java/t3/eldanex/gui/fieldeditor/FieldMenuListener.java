package t3.eldanex.gui.fieldeditor;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Rebuilds the field tree's context menu for the current selection each time it is shown.
 */
class FieldMenuListener extends MenuAdapter {
    final FieldTreePanel owner;
    final Menu menu;

    FieldMenuListener( FieldTreePanel owner, Menu menu ) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown( MenuEvent e ) {
        this.owner.fillContextMenu( this.menu );
    }
}
