package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that steps out of an embedded column of the table view.
 */
class StepOutListener extends SelectionAdapter {
    final TabOpener appWindow;
    final MainMenuBuilder builder;

    StepOutListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        t3.utils.docsview.DocsViewBase view = appWindow.findActiveTabProvider(builder.host);
        if (view != null) {
            view.hideEmbeddedFields();
        }
    }
}
