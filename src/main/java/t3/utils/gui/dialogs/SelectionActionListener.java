/*
 * Calls runAction on the owning bar's converter whenever the attached widget is selected, reaching
 * the converter through the owner's field.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionActionListener extends SelectionAdapter {
    final ActionBar owner;

    SelectionActionListener(ActionBar owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.converter.runAction();
    }
}
