package t3.utils.editor.source;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu action of a ScriptEditor that redoes the last undone change.
 */
class PasswordRevealListener extends SelectionAdapter {
    private final ScriptEditor editor;

    PasswordRevealListener(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.redo();
    }
}
