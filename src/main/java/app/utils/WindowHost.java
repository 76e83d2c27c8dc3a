package app.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.widgets.TreeItem;

import app.utils.document.DocumentNode;

/**
 * Lookups over the items of an SWT tree: by the element they show, or as the rows now on screen.
 */
public final class WindowHost {

    private WindowHost() {
    }

    /** The item, at any depth, whose data equals the element, or null. */
    public static TreeItem findItem(TreeItem[] items, Object element) {
        for (TreeItem item : items) {
            if (Objects.equals(item.getData(), element)) {
                return item;
            }
            TreeItem found = findItem(item.getItems(), element);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The items that are shown as rows: the top ones and the children of expanded ones, in order. */
    public static List<TreeItem> toList(TreeItem[] items) {
        List<TreeItem> result = new ArrayList<>();
        addShown(items, result);
        return result;
    }

    /** The shown items, each under the document node it displays. */
    public static Map<DocumentNode, TreeItem> toItemMap(TreeItem[] items) {
        Map<DocumentNode, TreeItem> result = new HashMap<>();
        for (TreeItem item : toList(items)) {
            if (item.getData() instanceof DocumentNode) {
                result.put((DocumentNode) item.getData(), item);
            }
        }
        return result;
    }

    private static void addShown(TreeItem[] items, List<TreeItem> result) {
        for (TreeItem item : items) {
            result.add(item);
            if (item.getExpanded()) {
                addShown(item.getItems(), result);
            }
        }
    }
}
