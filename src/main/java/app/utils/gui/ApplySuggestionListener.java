/*
 * Copies a supplied suggestion into the owning auto-complete field when a selection fires. It then
 * focuses the field and puts the caret just after the copied text.
 */
package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySuggestionListener extends SelectionAdapter {

    final AutoCompleteField owner;
    final Supplier textSupplier;

    ApplySuggestionListener(AutoCompleteField owner, Supplier textSupplier) {
        super();
        this.owner = owner;
        this.textSupplier = textSupplier;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Selections from a widget whose data is the string "exited" are ignored.
        if ("exited".equals(e.widget.getData())) {
            return;
        }
        String data = (String) textSupplier.get();
        // A null suggestion leaves the field unchanged.
        if (data != null) {
            this.owner.setTextValue(data);
            this.owner.textControl.setFocus();
            this.owner.textControl.setSelection(data.length());
        }
    }
}
