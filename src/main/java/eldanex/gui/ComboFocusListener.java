package eldanex.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Runs the collation form's overall focus handling when one of its option combos gains focus.
 */
class ComboFocusListener extends FocusAdapter {
    final CollationOptionsComposite form;

    ComboFocusListener(ComboBoxRow row, CollationOptionsComposite form) {
        this.form = form;
    }

    @Override
    public void focusGained(FocusEvent e) {
        form.runOverallFocus();
    }
}
