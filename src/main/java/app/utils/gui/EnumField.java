package app.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import app.utils.FieldDescriptor;
import app.utils.PropertyAccessor;

/**
 * A form field that edits an enum value with a read-only combo of the enum's constants.
 *
 * @param <T> the enum type
 */
public class EnumField<T extends Enum<T>> extends FormField {
	private final Supplier<Object> getter;
	private final Consumer<Object> setter;
	private final List<Consumer<T>> listeners = new ArrayList<>();
	private T[] values;
	private Combo combo;

	public EnumField(Composite parent, FieldDescriptor field, Supplier ownerSupplier) {
		this.getter = () -> field.get(ownerSupplier.get());
		this.setter = v -> field.set(ownerSupplier.get(), v);
		super(parent, field.getKey());
	}

	public EnumField(Composite parent, PropertyAccessor data, Supplier ownerSupplier) {
		this.getter = () -> data.get(ownerSupplier.get());
		this.setter = v -> data.set(ownerSupplier.get(), v);
		super(parent, data.getKey());
	}

	@Override
	protected void createControl(Composite parent) {
		combo = new Combo(parent, SWT.READ_ONLY);
		combo.addListener(SWT.Selection, e -> {
			T selected = getSelected();
			listeners.forEach(l -> l.accept(selected));
		});
	}

	/** The label shown for a constant; by default its name. */
	protected String getLabel(Enum e) {
		return e.name();
	}

	protected String userLabel(T value) {
		return getLabel(value);
	}

	private T getSelected() {
		int index = combo.getSelectionIndex();
		return values == null || index < 0 ? null : values[index];
	}

	/** Adds a listener that gets the newly chosen constant. */
	public void addListener(Consumer<T> listener) {
		listeners.add(listener);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void activate() {
		T value = (T) getter.get();
		if (value == null) {
			combo.deselectAll();
			return;
		}
		values = value.getDeclaringClass().getEnumConstants();
		combo.removeAll();
		for (T v : values) {
			combo.add(userLabel(v));
		}
		combo.select(value.ordinal());
	}

	@Override
	public void commitValue() {
		T selected = getSelected();
		if (selected != null) {
			setter.accept(selected);
		}
	}
}
