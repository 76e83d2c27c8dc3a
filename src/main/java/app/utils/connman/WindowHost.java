package app.utils.connman;

import java.util.Map;
import java.util.function.Function;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import app.sharing.ConnectionItem;
import app.sharing.QueryKeys;

/**
 * The sort state of a connection tree: the column sorted by and its direction (SWT.UP or
 * SWT.DOWN). Rows are compared by the text that the sorted column shows.
 */
class WindowHost extends ViewerComparator {

    /** The same texts as the tree's columns show. */
    private static final Map<SortColumn2, Function<ConnectionItem, String>> COLUMN_TEXT = Map.of(
            SortColumn2.NAME, (Function<ConnectionItem, String>) QueryKeys::getName,
            SortColumn2.SERVER, (Function<ConnectionItem, String>) ConnectionItem::getServer,
            SortColumn2.SECURITY, (Function<ConnectionItem, String>) ConnectionItem::getSecurity,
            SortColumn2.LAST_ACCESSED, (Function<ConnectionItem, String>) ConnectionItem::getLastAccessedAgo,
            SortColumn2.QUICK_CONNECT_SHORTCUT, (Function<ConnectionItem, String>) ConnectionItem::getShortcutText);

    SortColumn2 column = SortColumn2.NAME;
    int direction = SWT.UP;

    int getSortDirection() {
        return direction;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        final int result = getComparator().compare(textOf(e1), textOf(e2));
        return direction == SWT.DOWN ? -result : result;
    }

    private String textOf(Object element) {
        if (!(element instanceof ConnectionItem item)) {
            return "";
        }
        final String text = COLUMN_TEXT.get(column).apply(item);
        return text == null ? "" : text;
    }
}
