/*
 * On a widget selection, opens the schema tab through the application window held by the main menu
 * builder.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowDetailsListener extends SelectionAdapter {
    final MainMenuBuilder owner;

    ShowDetailsListener(MainMenuBuilder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openSchemaTab();
    }
}
