package t3.utils.collectionview;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.UndoManager;

/**
 * Selection handler of a query box's "Undo" context menu entry.
 */
class UndoTextListener extends SelectionAdapter {

    final CollectionTab tab;
    final StyledText text;

    UndoTextListener(CollectionTab tab, StyledText text) {
        this.tab = tab;
        this.text = text;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        UndoManager.undo(text);
    }
}
