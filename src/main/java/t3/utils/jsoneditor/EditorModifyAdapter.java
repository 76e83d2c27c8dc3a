package t3.utils.jsoneditor;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Keeps the undo and redo buttons of the JSON editor dialog in step with the document.
 */
class EditorModifyAdapter implements IDocumentListener {

    private final JsonEditorDialog owner;

    EditorModifyAdapter(JsonEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void documentAboutToBeChanged(DocumentEvent event) {
    }

    @Override
    public void documentChanged(DocumentEvent event) {
        owner.getShell().getDisplay().asyncExec(() -> {
            if (!owner.getShell().isDisposed()) {
                owner.updateUndoRedoState();
            }
        });
    }
}
