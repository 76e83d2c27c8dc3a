/*
 * Supplies row text for the keymap tree. Categories show their display string, commands show their
 * description, and any other element shows an empty string.
 */
package t3.utils.gui.collection;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.actions.ActionCategory;
import t3.utils.actions.CommandId;

class LabelTextProvider extends ColumnLabelProvider {

	LabelTextProvider(KeymapPage page) {
		owner = page;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof ActionCategory) {
			return ((ActionCategory)element).getDisplayString();
		} else if (element instanceof CommandId) {
			return ((CommandId) element).getDescription();
		}
		return "";
	}
	
	final KeymapPage owner;
}
