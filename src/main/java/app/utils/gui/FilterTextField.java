package app.utils.gui;

import java.util.Optional;

import org.eclipse.swt.widgets.Composite;

/**
 * A placeholder text field that holds a filter value for a list or table.
 */
public class FilterTextField extends PlaceholderTextField {

	public FilterTextField(Composite parent, String placeholder) {
		super(parent, placeholder);
	}

	/**
	 * Returns the trimmed filter text, or empty when the field shows its placeholder or only
	 * blanks.
	 */
	public Optional<String> getFilterValue() {
		return getValue().map(String::trim).filter(s -> !s.isEmpty());
	}
}
