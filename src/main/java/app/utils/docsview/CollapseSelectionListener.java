package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reloads documents with false passed, despite the class name.
 */
class CollapseSelectionListener extends SelectionAdapter {

    final DocsViewBase view;

    CollapseSelectionListener(DocsViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.updateDocuments(false);
    }
}
