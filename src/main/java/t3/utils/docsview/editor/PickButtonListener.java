/*
 * Opens the editor dialog for a PickerTextField's field type when its "..." button is pressed. The
 * dialog is seeded with the text parsed by the binder, and its result is written back only on OK.
 */
package t3.utils.docsview.editor;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.editors.DialogFactory;
import t3.utils.docsview.editors.EditorDialog;

class PickButtonListener extends SelectionAdapter
{
    
    final PickerTextField owner;
    
    PickButtonListener(PickerTextField owner)
    {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        EditorDialog dialog = DialogFactory.createDialog(owner.fieldType, owner.getShell());
        // When the factory yields no dialog for the field type, the press does nothing.
        if (null == dialog) {
            return;
        }
        
        dialog.setValue(owner.readValue().getValue());
        
        if (Window.OK == dialog.open()) {
            owner.setValue(dialog.getValue());
        }
        
    }
    
}
