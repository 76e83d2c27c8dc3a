package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that removes the selected field from the documents of the active documents view.
 */
class RemoveFieldListener extends SelectionAdapter {
    final TabOpener appWindow;
    final MainMenuBuilder builder;

    RemoveFieldListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        t3.utils.docsview.DocsViewBase view = appWindow.findActiveTabProvider(builder.host);
        if (view != null) {
            view.removeFieldAction();
        }
    }
}
