package t3.eldanex.gui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the script history from the editor's "Script history" tool item.
 */
class HistoryListener extends SelectionAdapter {

    final QueryEditorPanel panel;

    HistoryListener(final QueryEditorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        panel.showHistory();
    }
}
