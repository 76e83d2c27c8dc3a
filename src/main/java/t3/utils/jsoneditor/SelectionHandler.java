/*
 * Forwards each widget selection to the owning dialog by calling update(true, false) on its editor
 * field.
 */
package t3.utils.jsoneditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionHandler extends SelectionAdapter
{
    final JsonEditorDialog owner;

    SelectionHandler(JsonEditorDialog owner)
    {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e)
    {
        this.owner.editor.update(true, false);
    }
}
