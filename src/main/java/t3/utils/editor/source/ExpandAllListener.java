package t3.utils.editor.source;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu action of a ScriptEditor that expands every folding section.
 */
class ExpandAllListener extends SelectionAdapter {
    private final ScriptEditor editor;

    ExpandAllListener(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.expandAllSections();
    }
}
