package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that edits the value and type of the selected field.
 */
class EditValueTypeListener extends SelectionAdapter {
    final TabOpener appWindow;
    final MainMenuBuilder builder;

    EditValueTypeListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        t3.utils.docsview.DocsViewBase view = appWindow.findActiveTabProvider(builder.host);
        if (view != null) {
            view.editValue();
        }
    }
}
