package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.PropertyAccessor;

/**
 * A form field bound to a {@link PropertyAccessor} of the object that the supplier returns.
 */
public abstract class PropertyField extends FormField {
	protected final PropertyAccessor data;
	protected final Supplier ownerSupplier;

	public PropertyField(Composite parent, PropertyAccessor data, Supplier ownerSupplier) {
		this.data = data;
		this.ownerSupplier = ownerSupplier;
		super(parent, data.getKey());
	}

	protected Object get() {
		return data.get(ownerSupplier.get());
	}

	protected void setValue(Object value) {
		data.set(ownerSupplier.get(), value);
	}

	public abstract void commit();

	@Override
	public void commitValue() {
		commit();
	}
}
