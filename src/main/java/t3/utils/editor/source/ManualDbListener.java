package t3.utils.editor.source;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu action of a ScriptEditor that deletes the caret line.
 */
class ManualDbListener extends SelectionAdapter {
    private final ScriptEditor editor;

    ManualDbListener(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.deleteLine(editor.getViewer().getTextWidget());
    }
}
