package t3.utils.editor.source;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu check item of a ScriptEditor that toggles word wrap.
 */
class PreferenceContentProvider extends SelectionAdapter {
    private final ScriptEditor editor;

    PreferenceContentProvider(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.toggleWordWrap();
    }
}
