/*
 * Forwards a widget selection to the JSON editor held by the given editor composite by calling
 * performAction, and ignores the event's details.
 */
package t3.utils.jsoneditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditorSelectionAdapter extends SelectionAdapter {

        final JsonEditorComposite editor;

        EditorSelectionAdapter(JsonEditorComposite editor) {
            this.editor = editor;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            editor.jsonEditor.performAction();
        }
    }
