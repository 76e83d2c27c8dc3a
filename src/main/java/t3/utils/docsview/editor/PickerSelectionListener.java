/*
 * Handles the picker button of a ReadOnlyPickerField. It builds an editor dialog for the field
 * type fixed at construction and preloads it with the field's stored value. The dialog's value
 * goes to setValue only when the user confirms with OK.
 */
package t3.utils.docsview.editor;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.editors.DialogFactory;
import t3.utils.docsview.editors.EditorDialog;
import app.utils.document.FieldType;

class PickerSelectionListener extends SelectionAdapter
{
    
    final ReadOnlyPickerField owner;
    
    final FieldType fieldType;
    
    PickerSelectionListener(ReadOnlyPickerField owner, FieldType fieldType)
    {
        this.owner = owner;
        this.fieldType = fieldType;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        EditorDialog dialog = DialogFactory.createDialog(fieldType, owner.getShell());
        if (null == dialog) {
            return;
        }
        
        dialog.setValue(owner.readValue().getValue());
        
        // Cancel or close leaves the stored value, the text and the modify listeners untouched.
        if (Window.OK == dialog.open()) {
            owner.setValue(dialog.getValue());
        }
    }
}
