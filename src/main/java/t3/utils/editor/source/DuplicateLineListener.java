package t3.utils.editor.source;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu action of a ScriptEditor that duplicates the caret line or the selection.
 */
class DuplicateLineListener extends SelectionAdapter {
    private final ScriptEditor editor;

    DuplicateLineListener(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.duplicateLine(editor.getViewer().getTextWidget());
    }
}
