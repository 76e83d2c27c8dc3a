package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.FieldDescriptor;

/**
 * A form field that edits a string field in a single-line text box.
 */
public class StringField extends FieldWidget {
    private Text text;

    public StringField(Composite parent, FieldDescriptor field, Supplier ownerSupplier) {
        super(parent, field, ownerSupplier);
    }

    @Override
    protected void createControl(Composite parent) {
        text = new Text(parent, SWT.BORDER | SWT.SINGLE);
    }

    @Override
    public void activate() {
        Object value = get();
        text.setText(value == null ? "" : value.toString());
    }

    @Override
    public void writeValue() {
        setFieldValue(text.getText());
    }
}
