package t3.utils.collectionview;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.gui.ToggleButton;
import app.utils.gui.UndoManager;

/**
 * Enables the entries of a query box's context menu, when it is shown, according to the box's
 * selection, editability and undo history. The clipboard is not read here: on GTK reading it while
 * the menu opens waits for its owner and closes the menu again.
 */
class TextMenuListener extends MenuAdapter {

    final CollectionTab tab;
    final ToggleButton pasteItem;
    final ToggleButton copyItem;
    final StyledText text;
    final ToggleButton cutItem;
    final ToggleButton undoItem;
    final ToggleButton redoItem;
    final ToggleButton selectAllItem;

    TextMenuListener(CollectionTab tab, ToggleButton pasteItem, ToggleButton copyItem, StyledText text,
                     ToggleButton cutItem, ToggleButton undoItem, ToggleButton redoItem,
                     ToggleButton selectAllItem) {
        this.tab = tab;
        this.pasteItem = pasteItem;
        this.copyItem = copyItem;
        this.text = text;
        this.cutItem = cutItem;
        this.undoItem = undoItem;
        this.redoItem = redoItem;
        this.selectAllItem = selectAllItem;
    }

    @Override
    public void menuShown(MenuEvent event) {
        boolean hasSelection = text.getSelectionCount() > 0;
        boolean editable = text.getEditable();
        UndoManager undo = UndoManager.of(text);

        copyItem.setEnabled(hasSelection);
        cutItem.setEnabled(hasSelection && editable);
        pasteItem.setEnabled(editable);
        selectAllItem.setEnabled(text.getCharCount() > 0);
        undoItem.setEnabled(editable && undo != null && !undo.isUndoStackEmpty());
        redoItem.setEnabled(editable && undo != null && !undo.isRedoStackEmpty());
    }
}
