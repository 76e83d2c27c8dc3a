/*
 * Turns any selection on the widget it is attached to into a call to the history page's
 * updateAgeValues, ignoring the event itself.
 */
package t3.utils.gui.collection;

import t3.utils.gui.preferences.pages.history.CollectionHistoryPage;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ButtonActionListener extends SelectionAdapter {
    final CollectionHistoryPage handler;

    public ButtonActionListener(CollectionHistoryPage page) {
        this.handler = page;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        handler.updateAgeValues();
    }
}
