package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Selection handler of the "AI Helper" toggle item: records the new state in the tab and updates
 * its layout.
 */
class PasswordRevealListener extends SelectionAdapter {

    final CollectionTab tab;

    PasswordRevealListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.aiHelperSelected = ((ToolItem) event.widget).getSelection();
        tab.updateLayoutAfterSelection2();
    }
}
