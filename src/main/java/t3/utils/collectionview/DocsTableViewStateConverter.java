package t3.utils.collectionview;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.UndoManager;

/**
 * Selection handler of a query box's "Redo" context menu entry.
 */
class DocsTableViewStateConverter extends SelectionAdapter {

    final CollectionTab tab;
    final StyledText text;

    DocsTableViewStateConverter(CollectionTab tab, StyledText text) {
        this.tab = tab;
        this.text = text;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        UndoManager.redo(text);
    }
}
