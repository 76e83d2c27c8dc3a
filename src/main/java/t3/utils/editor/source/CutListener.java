package t3.utils.editor.source;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu action of a ScriptEditor that cuts the selected text.
 */
class CutListener extends SelectionAdapter {
    private final ScriptEditor editor;

    CutListener(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.cutText(editor.getViewer().getTextWidget());
    }
}
