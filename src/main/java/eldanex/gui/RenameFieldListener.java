package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that renames the selected field in the documents of the active documents view.
 */
class RenameFieldListener extends SelectionAdapter {
    final TabOpener appWindow;
    final MainMenuBuilder builder;

    RenameFieldListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        t3.utils.docsview.DocsViewBase view = appWindow.findActiveTabProvider(builder.host);
        if (view != null) {
            view.renameSelectedField();
        }
    }
}
