/*
 * When the manual radio is selected, clears the paste radio and disables the URI text field. When
 * manual is not selected, the handler changes nothing.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionAdapter extends SelectionAdapter {
    final NewConnectionDialog owner;

    ToggleSelectionAdapter(NewConnectionDialog t) {
        this.owner = t;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        if (this.owner.manualRadio.getSelection()) {
            this.owner.pasteRadio.setSelection(false);
            this.owner.uriText.setEnabled(false);
        }
    }
}
