package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the selected GridFS bucket in its own view.
 */
class AppWindowSelectionListener2 extends SelectionAdapter {
    final TabOpener appWindow;
    final t3.utils.widgets.tabs.Editor host;

    AppWindowSelectionListener2(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.host = builder.host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.getViewTree().openSelected();
    }
}
