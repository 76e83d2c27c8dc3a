package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that steps into the selected column of the table view, showing its embedded fields.
 */
class StepIntoColumnListener extends SelectionAdapter {
    final TabOpener appWindow;
    final t3.utils.widgets.tabs.Editor host;

    StepIntoColumnListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.host = builder.host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        t3.utils.docsview.DocsViewBase view = appWindow.findActiveTabProvider(host);
        if (view != null) {
            view.showEmbeddedFields();
        }
    }
}
