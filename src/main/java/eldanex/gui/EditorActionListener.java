/*
 * Handles a menu selection by running the edit action of the collection editor that the
 * application window finds for the builder's host, doing nothing when there is none.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.editor.CollectionEditor;

class EditorActionListener extends SelectionAdapter {

    final MainMenuBuilder builder;

    EditorActionListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        CollectionEditor editor = this.builder.appWindow.lookupCollectionEditor(this.builder.host);
        if (editor != null) {
            editor.runEditAction();
        }

    }
}
