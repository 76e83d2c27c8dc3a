/*
 * Any widget selection this listener is attached to makes the collation options form run its
 * overall focus handling, whatever the event details.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FormRefreshListener extends SelectionAdapter {
    final CollationOptionsComposite form;

    FormRefreshListener(CollationOptionsComposite form) {
        super();
        this.form = form;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        form.runOverallFocus();
    }
}
