package t3.eldanex.gui.bookmarks;

import java.util.ArrayList;
import java.util.List;

import t3.eldanex.gui.bookmark.OpenTarget;

/**
 * The entries that a bookmark store read from its settings file, and whether the file must be
 * written again because entries were converted while reading.
 */
public class NodeContentProvider {

    private final List<OpenTarget> items;
    private final boolean needsSave;

    public NodeContentProvider(ArrayList<? extends OpenTarget> items, boolean needsSave) {
        this.items = new ArrayList<>(items);
        this.needsSave = needsSave;
    }

    public List<OpenTarget> getItems() {
        return items;
    }

    public boolean isNeedsSave() {
        return needsSave;
    }
}
