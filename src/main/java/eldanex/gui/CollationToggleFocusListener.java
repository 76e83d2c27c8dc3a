package eldanex.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Runs the collation form's overall focus handling when its custom-collation checkbox gains focus.
 */
class CollationToggleFocusListener extends FocusAdapter {
    final CollationOptionsComposite form;

    CollationToggleFocusListener(CollationOptionsComposite form) {
        this.form = form;
    }

    @Override
    public void focusGained(FocusEvent e) {
        form.runOverallFocus();
    }
}
