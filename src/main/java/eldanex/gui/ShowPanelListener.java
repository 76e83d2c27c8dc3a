/*
 * On a widget selection, asks the builder's application window to open the roles tab for the
 * current selection.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowPanelListener extends SelectionAdapter {
    
    final MainMenuBuilder owner;

    ShowPanelListener(MainMenuBuilder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openRolesTabForSelection();
    }
}
