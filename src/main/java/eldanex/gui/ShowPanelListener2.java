package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the roles panel of the selected database, like ShowPanelListener.
 */
class ShowPanelListener2 extends SelectionAdapter {

    final MainMenuBuilder builder;

    ShowPanelListener2(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.builder.appWindow.openRolesTabForSelection();
    }
}
