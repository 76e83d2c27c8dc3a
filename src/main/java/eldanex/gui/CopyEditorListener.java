/*
 * Handles a menu selection by asking the application window for the collection editor tied to the
 * builder's host and, when one exists, telling it to copy.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.editor.CollectionEditor;

class CopyEditorListener extends SelectionAdapter {

    final MainMenuBuilder builder;

    CopyEditorListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        CollectionEditor editor = this.builder.appWindow.lookupCollectionEditor(this.builder.host);
        if (editor != null) {
            editor.copy();
        }

    }
}
