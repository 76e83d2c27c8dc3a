/*
 * Writes a combo's choice back through the editing support: on each selection event the selected
 * index, not the item text, is stored as the value for the bound element, and SWT reports -1 when
 * nothing is selected.
 */
package t3.eldanex.gui.fieldeditor;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {
    final CCombo combo;
    final Object item;
    final ComboEditingSupport editor;

    ComboSelectionListener(ComboEditingSupport editor, Object item, CCombo combo) {
        this.editor = editor;
        this.item = item;
        this.combo = combo;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.setValue(item, combo.getSelectionIndex());
    }
}
