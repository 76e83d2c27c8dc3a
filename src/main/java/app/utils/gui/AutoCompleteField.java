package app.utils.gui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text field whose value can be replaced by a chosen suggestion.
 */
public class AutoCompleteField {
    final Text textControl;

    public AutoCompleteField(Composite parent, int style) {
        this.textControl = new Text(parent, style);
    }

    void setTextValue(String value) {
        textControl.setText(value);
    }
}
