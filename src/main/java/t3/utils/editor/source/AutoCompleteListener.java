package t3.utils.editor.source;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu action of a ScriptEditor that opens the auto-completion proposals.
 */
class AutoCompleteListener extends SelectionAdapter {
    private final ScriptEditor editor;

    AutoCompleteListener(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (editor.getViewer().canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS)) {
            editor.getViewer().doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
        }
    }
}
