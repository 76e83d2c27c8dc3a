package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.editor.CollectionEditor;

/**
 * Menu listener that renames the file selected in the active GridFS tab.
 */
class RenameFileListener extends SelectionAdapter {
    final TabOpener appWindow;
    final MainMenuBuilder builder;

    RenameFileListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        CollectionEditor editor = appWindow.lookupCollectionEditor(builder.host);
        if (editor != null) {
            editor.renameFile();
        }
    }
}
