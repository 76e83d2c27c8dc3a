/*
 * Handles a selection by copying the view's current selection in FIELD display mode. The listener
 * keeps no state beyond the view it was built with.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ConfigurePage extends SelectionAdapter {
    final DocsViewBase documentsViewBase;
    public ConfigurePage( DocsViewBase documentsViewBase) {
        this.documentsViewBase = documentsViewBase;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        documentsViewBase.copySelection(ValueDisplayMode.FIELD);
    }
}
