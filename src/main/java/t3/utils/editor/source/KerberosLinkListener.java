package t3.utils.editor.source;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu action of a ScriptEditor that unindents the selection or caret line.
 */
class KerberosLinkListener extends SelectionAdapter {
    private final ScriptEditor editor;

    KerberosLinkListener(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.dedentCode();
    }
}
