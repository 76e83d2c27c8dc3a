package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Recalculates the age values on the owning page each time the button is selected.
 */
class ButtonActionListener extends SelectionAdapter {
    final AgeSettingsPage handler;

    ButtonActionListener(AgeSettingsPage page) {
        this.handler = page;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        handler.updateAgeValues();
    }
}
