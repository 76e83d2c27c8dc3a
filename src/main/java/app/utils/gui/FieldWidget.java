package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.FieldDescriptor;

/**
 * A form field bound to a {@link FieldDescriptor} of the object that the owner supplier returns.
 */
public abstract class FieldWidget extends FormField {
    protected final FieldDescriptor field;
    protected final Supplier ownerSupplier;

    public FieldWidget(Composite parent, FieldDescriptor field, Supplier ownerSupplier) {
        this.field = field;
        this.ownerSupplier = ownerSupplier;
        super(parent, field.getKey());
    }

    /** The field's current value in the owner. */
    protected Object get() {
        return field.get(ownerSupplier.get());
    }

    protected void setFieldValue(Object value) {
        field.set(ownerSupplier.get(), value);
    }

    public abstract void writeValue();

    @Override
    public void commitValue() {
        writeValue();
    }
}
