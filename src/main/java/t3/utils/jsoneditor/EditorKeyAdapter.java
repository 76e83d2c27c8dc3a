package t3.utils.jsoneditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Keys of the JSON editor dialog: Ctrl+Enter applies the edit, Ctrl+F opens the find bar.
 */
class EditorKeyAdapter extends KeyAdapter {

    private final JsonEditorDialog owner;

    EditorKeyAdapter(JsonEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if ((e.stateMask & SWT.MOD1) == 0) {
            return;
        }
        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            e.doit = false;
            owner.okPressed();
        } else if (e.keyCode == 'f') {
            e.doit = false;
            owner.editor.update(true, false);
        }
    }
}
