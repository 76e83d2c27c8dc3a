package t3.utils.editor.source;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu action of a ScriptEditor that selects all text, through the select-all handler if one is set.
 */
class SelectAllListener extends SelectionAdapter {
    private final ScriptEditor editor;

    SelectAllListener(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (editor.selectAllHandler != null) {
            editor.selectAllHandler.run();
        } else {
            editor.getViewer().getTextWidget().selectAll();
        }

        if (editor.selectAllListener != null) {
            editor.selectAllListener.run();
        }
    }
}
