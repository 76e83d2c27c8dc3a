package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that copies the databases selected in the connection tree.
 */
class PropertiesListener2 extends SelectionAdapter {
    final TabOpener appWindow;

    PropertiesListener2(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.copySelected();
    }
}
