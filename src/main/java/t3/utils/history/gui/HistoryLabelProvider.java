/*
 * Supplies the text for each history table cell. Elements that are not OpenTarget give an empty
 * string. Otherwise the text depends on the table's sub tab: the history panel shows a
 * CollectionTarget's display name or any other entry's toString, and the bookmark tab shows the
 * entry name. Every result passes through table.displayText, and any other kind of sub tab throws
 * IllegalStateException.
 */
package t3.utils.history.gui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.collectionview.CollectionTarget;

class HistoryLabelProvider extends ColumnLabelProvider {

    final HistoryTable table; 

    HistoryLabelProvider(HistoryTable table) {
        super();
        this.table = table;
    }

    @Override
    public String getText(Object element) {

        if (!(element instanceof OpenTarget)) {
            return "";
        }

        if (table.subTab instanceof HistoryPanel) {

            if (element instanceof CollectionTarget) {
                CollectionTarget item = (CollectionTarget) element;
                return table.displayText(item.getDisplayName());
            }
            OpenTarget item = (OpenTarget) element;
            return table.displayText(item.toString());
        }

        if (table.subTab instanceof BookmarkTab) {
            OpenTarget item = (OpenTarget) element;
            return table.displayText(item.getName());
        }

        throw new IllegalStateException("Missing sub tab implementation in History Manager Table");
    }
}
