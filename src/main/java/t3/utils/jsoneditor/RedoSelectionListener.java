package t3.utils.jsoneditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Redoes the last undone edit of the JSON editor dialog.
 */
class RedoSelectionListener extends SelectionAdapter {

    private final JsonEditorDialog owner;

    RedoSelectionListener(JsonEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.jsonEditor.getSourceViewer().getUndoManager().redo();
        owner.updateUndoRedoState();
    }
}
