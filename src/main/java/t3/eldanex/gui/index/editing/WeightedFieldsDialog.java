/*
 * A titled dialog that offers the given choices for picking fields that get a weight, with its own
 * title and prompt.
 */
package t3.eldanex.gui.index.editing;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.Collection2;
import t3.utils.gui.dialogs.TitledDialog;

public class WeightedFieldsDialog extends TitledDialog {

    public WeightedFieldsDialog(Shell shell, Collection2 choices) {
        super(shell, choices);
        setDialogTitle("Choose Weighted Field(s)");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Control control = super.createDialogArea(parent);
        // Set after the super call so that it overrides whatever text that call left in
        // promptLabel.
        promptLabel.setText("Or choose fields for which you want to set a weight");
        return control;
    }
}
