/*
 * Selection handler tied to the view passed at construction; each selection calls
 * showUpdateDialog(false) on that view.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the update dialog without a search query.
 */
public class CollapseSelectionListener extends SelectionAdapter {

    final DocsViewBase view;

    public CollapseSelectionListener(DocsViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.showUpdateDialog(false);
    }
}
