package t3.utils.jsoneditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Undoes the last edit of the JSON editor dialog.
 */
class UndoSelectionListener extends SelectionAdapter {

    private final JsonEditorDialog owner;

    UndoSelectionListener(JsonEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.jsonEditor.getSourceViewer().getUndoManager().undo();
        owner.updateUndoRedoState();
    }
}
