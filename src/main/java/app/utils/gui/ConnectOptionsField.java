package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.FieldDescriptor;
import t3.utils.connman.errors.ConnectOptions;

/**
 * Edits a server address as "host:port" text; the port defaults to 27017 when left out.
 */
public class ConnectOptionsField extends FieldWidget {
    private Text text;

    public ConnectOptionsField(Composite parent, FieldDescriptor field, Supplier ownerSupplier) {
        super(parent, field, ownerSupplier);
    }

    @Override
    protected void createControl(Composite parent) {
        text = new Text(parent, SWT.BORDER);
    }

    @Override
    public void activate() {
        ConnectOptions value = (ConnectOptions) get();
        text.setText(value == null ? "" : value.toString());
    }

    @Override
    public void writeValue() {
        String value = text.getText().strip();
        if (value.isEmpty()) {
            setFieldValue(null);
            return;
        }
        int colon = value.lastIndexOf(':');
        if (colon < 0) {
            setFieldValue(new ConnectOptions(value, 27017));
        } else {
            setFieldValue(new ConnectOptions(value.substring(0, colon), Integer.parseInt(value.substring(colon + 1).strip())));
        }
    }
}
