package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selects the proxy mode of the option that fired the selection event.
 */
class MessageType extends SelectionAdapter {
     MessageType (AdvancedOptionsPane p) {
        super();
        pane = p;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        pane.selectProxyMode(e.widget);
    }

    private final AdvancedOptionsPane pane;
}
