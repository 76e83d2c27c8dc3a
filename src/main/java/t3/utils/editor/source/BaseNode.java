package t3.utils.editor.source;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu action of a ScriptEditor that formats its code.
 */
class BaseNode extends SelectionAdapter {
    private final ScriptEditor editor;

    BaseNode(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.formatCode();
    }
}
