package t3.utils.history.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * The buttons above a history or saved-queries table: save (history) or edit (saved queries) for
 * one selected entry, remove for any selection, and clear all while the table has entries.
 */
class HistoryToolbar {

    private final ToolItem primaryItem;
    private final ToolItem removeItem;
    private final ToolItem clearItem;

    HistoryToolbar(Composite parent, SavedQueryType type, SavedQueriesTab tab, Consumer<Void> onSave,
                   Consumer<Void> onRemove, Consumer<Void> onClear, Consumer<Void> onEdit) {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
        if (type == SavedQueryType.HISTORY) {
            primaryItem = createItem(toolBar, "Save as " + SavedQueriesTab.getQueryType(tab).getTitle(), IconName.Save, onSave);
        } else {
            primaryItem = createItem(toolBar, "Edit", IconName.Edit, onEdit);
        }
        removeItem = createItem(toolBar, "Remove", IconName.Delete, onRemove);
        clearItem = createItem(toolBar, "Clear all", IconName.BroomMultiple, onClear);
        setSingleSelected(false);
        setAnySelected(false);
        setHasEntries(false);
    }

    private static ToolItem createItem(ToolBar toolBar, String text, IconName icon, Consumer<Void> action) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.setImage(IconFactory.getImage(icon));
        item.addListener(SWT.Selection, e -> action.accept(null));
        return item;
    }

    void setSingleSelected(boolean singleSelected) {
        primaryItem.setEnabled(singleSelected);
    }

    void setAnySelected(boolean anySelected) {
        removeItem.setEnabled(anySelected);
    }

    void setHasEntries(boolean hasEntries) {
        clearItem.setEnabled(hasEntries);
    }
}
