package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that asks the view to expand embedded fields.
 */
class CollectionEntry extends SelectionAdapter {

    final DocumentsViewBase view;

    CollectionEntry(DocumentsViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.expandEmbeddedFields();
    }
}
