/*
 * Adapts SWT widget selection events to a SelectionHandler, calling its handleSelection for every
 * widgetSelected event and ignoring the event's details.
 */
package t3.eldanex.gui.fieldeditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionForwarder extends SelectionAdapter {
    final SelectionHandler target;
    
    SelectionForwarder( SelectionHandler target ) {
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent ev) {
        this.target.handleSelection();
    };
}
