/*
 * Forwards focus-gained events from an output control to the owning editor tab's focusHandler, so
 * that handler sees this focus.
 */
package t3.eldanex.gui.editor;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class OutputFocusAdapter extends FocusAdapter {

    OutputFocusAdapter(EditorTab editorTab) {
        super();
        owner = editorTab;
    }

    @Override
    public void focusGained(FocusEvent event) {
        owner.focusHandler.focusGained(event);
    }

    final EditorTab owner;
}
