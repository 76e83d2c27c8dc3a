package app.utils.gui;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.docsview.tableview.CancelableTask;
import app.utils.document.FieldType;

/**
 * Value of a field.
 */
public abstract class FieldValue {

	/** Returns the text */
	public abstract String getText();

	/** Returns the styled text */
	public abstract StyledString getStyledText();

	/** Returns the field type */
	public abstract FieldType getFieldType();

	/** Returns the table view value */
	public abstract CancelableTask getTableView();

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Gives a form like {TYPE: 'text'}, for debugging.
		return "{" + getFieldType() + ": '" + getText() + "'}";
	}
}
