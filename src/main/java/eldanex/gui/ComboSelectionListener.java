/*
 * Turns a row's combo choice into a collationDocument entry by looking up the selected item's text
 * in valueMap. A null or empty-string result removes propertyKey instead of storing it, so "(not
 * set)" clears the option. Only a non-null event goes on to notify change listeners, mark the form
 * touched and refresh its view.
 */
package eldanex.gui;

import java.util.Map;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// A selection listener that updates the collation document

class ComboSelectionListener extends SelectionAdapter {

	final ComboBoxRow combo;

	final CollationOptionsComposite owner;

	final Map valueMap;

	final String propertyKey;

	ComboSelectionListener(ComboBoxRow comboBoxRow, CollationOptionsComposite ownerComposite,

	                       Map propertyValueMap, String key) {

		combo = comboBoxRow;

		owner = ownerComposite;

		valueMap = propertyValueMap;

		propertyKey = key;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent) {

		if (combo.combo.isDisposed()) return;

		var selectedIndex = combo.combo.getSelectionIndex();

		var optionText = combo.combo.getItems()[selectedIndex];

		var propertyValue = valueMap.get(optionText);

		if (propertyValue == null || "".equals(propertyValue)) {

			combo.form.collationDocument.remove(propertyKey);
		}

		else {
			combo.form.collationDocument.put(propertyKey, propertyValue);
		}

		if (selectionEvent != null) {

			combo.form.notifyChangeListeners();

			combo.form.markTouched();

			combo.form.refreshView();
		}
	}
}
