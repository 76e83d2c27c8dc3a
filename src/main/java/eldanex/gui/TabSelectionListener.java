package eldanex.gui;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listens on the results tab folder of a collection tab and brings the explain view up to date
 * when the explain tab becomes selected.
 */
class TabSelectionListener extends SelectionAdapter {

    final CollectionTab2 tab;
    final CTabFolder folder;

    TabSelectionListener(CollectionTab2 tab, CTabFolder folder) {
        this.tab = tab;
        this.folder = folder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (folder.getSelection() != null && folder.getSelection().getControl() == tab.explainView
                && !tab.explainStale) {
            tab.updateExplainDisplay();
            tab.explainStale = true;
        }
    }
}
