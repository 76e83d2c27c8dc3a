/*
 * Selection listener that copies the owning tab's selection in field-path display mode when its
 * menu item is chosen.
 */
package t3.eldanex.gui.tabs2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

class CopyFieldPathListener extends SelectionAdapter {
    final BaseTab owner;

    CopyFieldPathListener(BaseTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copySelection(ValueDisplayMode.FIELD_PATH);
    }
}
