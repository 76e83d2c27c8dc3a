package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.editor.CollectionEditor;

/**
 * Menu listener that opens the file selected in the active GridFS tab.
 */
class ViewFileListener extends SelectionAdapter {
    final TabOpener appWindow;
    final t3.utils.widgets.tabs.Editor host;

    ViewFileListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.host = builder.host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        CollectionEditor editor = appWindow.lookupCollectionEditor(host);
        if (editor != null) {
            editor.viewFile();
        }
    }
}
