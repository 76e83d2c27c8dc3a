package t3.utils.editor.source;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu action of a ScriptEditor that pastes the clipboard text.
 */
class AlwaysShowAuthDbListener extends SelectionAdapter {
    private final ScriptEditor editor;

    AlwaysShowAuthDbListener(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.pasteText(editor.getViewer().getTextWidget());
    }
}
