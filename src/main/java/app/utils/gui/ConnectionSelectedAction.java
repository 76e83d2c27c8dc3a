package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import app.utils.FieldDescriptor;
import app.utils.connman.ConnectionAction;

/**
 * Chooses what happens when a connection is selected, from the {@link ConnectionAction} constants.
 */
public class ConnectionSelectedAction extends FieldWidget {
    private Combo combo;

    public ConnectionSelectedAction(Composite parent, FieldDescriptor field, Supplier ownerSupplier) {
        super(parent, field, ownerSupplier);
    }

    @Override
    protected void createControl(Composite parent) {
        combo = new Combo(parent, SWT.READ_ONLY);
        for (ConnectionAction action : ConnectionAction.values()) {
            combo.add(action.name());
        }
    }

    @Override
    public void activate() {
        ConnectionAction value = (ConnectionAction) get();
        if (value != null) {
            combo.select(value.ordinal());
        }
    }

    @Override
    public void writeValue() {
        int index = combo.getSelectionIndex();
        if (index >= 0) {
            setFieldValue(ConnectionAction.values()[index]);
        }
    }
}
