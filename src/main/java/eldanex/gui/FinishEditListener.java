/*
 * On a widget selection, looks up the collection editor that the application window holds for the
 * builder's host and tells it to finish editing; with no editor for that host, nothing happens.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.editor.CollectionEditor;

class FinishEditListener extends SelectionAdapter {
    final MainMenuBuilder owner;

    FinishEditListener(MainMenuBuilder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        CollectionEditor edit;
        edit = owner.appWindow.lookupCollectionEditor(owner.host);
        if (edit != null) {
            edit.finishEdit();
        }
    }
}
