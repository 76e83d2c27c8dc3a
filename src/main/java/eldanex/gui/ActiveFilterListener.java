/*
 * On a widget selection, asks the owning builder's host for its active combo field and marks that
 * field selected; when no field is active, nothing happens.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.tabs.ComboField;

class ActiveFilterListener extends SelectionAdapter {
    
    final MainMenuBuilder owner;

    ActiveFilterListener(MainMenuBuilder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ComboField field = owner.host.getActiveField();
        if (field != null) {
            field.setSelected(true);
        }
    }
}
