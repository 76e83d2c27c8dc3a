package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sends every selection event to the pane's onOptionSelected.
 */
class MessageType extends SelectionAdapter {
     MessageType (AdvancedOptionsPane p) {
        super();
        pane = p;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        pane.onOptionSelected();
    }

    private final AdvancedOptionsPane pane;
}
