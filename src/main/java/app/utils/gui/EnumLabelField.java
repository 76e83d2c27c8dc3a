package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.PropertyAccessor;
import app.utils.text.UserStringProvider;

/**
 * Allows editing an enum field, labelled by the enum's user string.
 *
 * @param <T> the enum type
 */
public class EnumLabelField<T extends Enum<T>> extends EnumField<T> {

	public EnumLabelField(Composite parent, PropertyAccessor data, Supplier<T> unsetValue) {
		super(parent, data, unsetValue);
	}

	/**
	 * The caller has to supply a UserStringProvider; subclasses can override this to change the
	 * label.
	 */
	protected String userString(UserStringProvider value) {
		return value.getUserString();
	}

	@Override
	protected String userLabel(T value) {
		// The cast fails with ClassCastException for enum types that don't implement
		// UserStringProvider.
		return userString((UserStringProvider) value);
	}
}
