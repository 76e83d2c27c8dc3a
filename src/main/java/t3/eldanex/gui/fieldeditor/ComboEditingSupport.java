package t3.eldanex.gui.fieldeditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.custom.CCombo;

/**
 * Drop-down cell editing for the field editor's tables that applies a choice as soon as it is
 * picked in the drop-down, not only when the editor closes.
 */
abstract class ComboEditingSupport extends t3.utils.widgets.ComboEditingSupport {

    ComboEditingSupport( ColumnViewer viewer ) {
        super( viewer );
    }

    @Override
    protected CellEditor getCellEditor( Object element ) {
        final CellEditor editor = super.getCellEditor( element );
        final CCombo combo = (CCombo) editor.getControl();
        combo.addSelectionListener( new ComboSelectionListener( this, element, combo ) );
        return editor;
    }

    /** Sets the item at the index (a combo selection index, -1 for none) as the element's value. */
    @Override
    protected void setValue( Object element, Object index ) {
        super.setValue( element, index );
    }
}
