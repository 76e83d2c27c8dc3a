package t3.utils.editor.source;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextInputListener;

/**
 * Recomputes the folding sections of a ScriptEditor when its viewer gets a new document.
 */
class NoteTreeView implements ITextInputListener {
    private final ScriptEditor editor;

    NoteTreeView(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput) {
    }

    @Override
    public void inputDocumentChanged(IDocument oldInput, IDocument newInput) {
        if (newInput != null && !editor.isDisposed()) {
            editor.updateProjection();
        }
    }
}
