package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.tasks.ui.ImportType;

/**
 * Menu listener that runs the given import, export or tool action on the focused editor or the tree selection.
 */
class ImportTypeActionListener extends SelectionAdapter {
    final TabOpener appWindow;
    final ImportType importType;

    ImportTypeActionListener(MainMenuBuilder builder, ImportType importType) {
        this.appWindow = builder.appWindow;
        this.importType = importType;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.executeActionOnEditor(importType);
    }
}
