package t3.utils.editor.source;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu action of a ScriptEditor that copies the selected text.
 */
class SecurityLinkListener extends SelectionAdapter {
    private final ScriptEditor editor;

    SecurityLinkListener(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.copyText(editor.getViewer().getTextWidget());
    }
}
