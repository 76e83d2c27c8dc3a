package t3.utils.editor.source;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu action of a ScriptEditor that collapses every folding section.
 */
class CollapseAllListener extends SelectionAdapter {
    private final ScriptEditor editor;

    CollapseAllListener(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.collapseAllSections();
    }
}
