package t3.utils.export.importer;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

/**
 * Drop-down cell editor of the import tables that applies a choice as soon as it is picked,
 * without waiting for the cell to lose focus.
 */
class CellEditor2 extends ComboBoxCellEditor {

	CellEditor2(Composite parent, String[] items) {
		super(parent, items, SWT.READ_ONLY);
		((CCombo) getControl()).addSelectionListener(new ApplyEditorSelectionListener(this));
	}

	@Override
	protected void fireApplyEditorValue() {
		super.fireApplyEditorValue();
	}
}
