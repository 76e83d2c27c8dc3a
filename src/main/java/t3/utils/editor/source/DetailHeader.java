package t3.utils.editor.source;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu action of a ScriptEditor that indents the selection or caret line.
 */
class DetailHeader extends SelectionAdapter {
    private final ScriptEditor editor;

    DetailHeader(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.indentCode();
    }
}
