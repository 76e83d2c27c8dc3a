package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the validator editor of the selected collection.
 */
class OpenValidatorListener extends SelectionAdapter {
    final TabOpener appWindow;

    OpenValidatorListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.openValidatorForSelection();
    }
}
