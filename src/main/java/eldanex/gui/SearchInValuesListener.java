package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens value search for the selection.
 */
class SearchInValuesListener extends SelectionAdapter {
    final TabOpener appWindow;

    SearchInValuesListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.openValueSearch();
    }
}
