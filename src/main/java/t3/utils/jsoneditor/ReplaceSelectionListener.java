package t3.utils.jsoneditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the find bar of the JSON editor dialog with its replace row.
 */
class ReplaceSelectionListener extends SelectionAdapter {

    private final JsonEditorDialog owner;

    ReplaceSelectionListener(JsonEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.editor.update(true, true);
    }
}
