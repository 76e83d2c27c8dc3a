package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that adds a field to the documents selected in the active documents view.
 */
class AddFieldListener extends SelectionAdapter {
    final TabOpener appWindow;
    final MainMenuBuilder builder;

    AddFieldListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        t3.utils.docsview.DocsViewBase view = appWindow.findActiveTabProvider(builder.host);
        if (view != null) {
            view.addField();
        }
    }
}
