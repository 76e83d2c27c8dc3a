package t3.utils.editor.source;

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
        // 13 = ISourceViewer.CONTENTASSIST_PROPOSALS
        if (editor.getViewer().canDoOperation(13)) {
            editor.getViewer().doOperation(13);
        }
    }
}
