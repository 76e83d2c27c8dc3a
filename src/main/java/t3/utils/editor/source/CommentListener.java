package t3.utils.editor.source;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu action of a ScriptEditor that comments or uncomments the selected lines.
 */
class CommentListener extends SelectionAdapter {
    private final ScriptEditor editor;

    CommentListener(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.commentCode();
    }
}
