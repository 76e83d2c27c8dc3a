/*
 * Orders bookmark tree rows for a JFace viewer using a pluggable two-argument sorter and a
 * direction flag. Picking the same sorter again flips the direction. compare puts AllRolesListener
 * rows ahead of the others and applies the sorter only to pairs of QueryNode rows.
 */
package t3.eldanex.gui.actions;

import java.util.Objects;
import java.util.function.BiFunction;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

import t3.eldanex.gui.bookmark.AllRolesListener;
import app.sharing.BookmarkableItem;
import app.sharing.QueryNode;
import t3.utils.widgets.WidgetUtils;

public class BookmarkSortComparator extends ViewerComparator {
    private BiFunction sorter;
    private int sortFlags;

    public BookmarkSortComparator() {
        // Default sorter always returns 1, so the original order is kept.
        sorter = (l, r) -> 1;
        sortFlags = 0;
    }

    public int getSortFlags() {
        return sortFlags;
    }

    public void setSorter(final BiFunction sorter) {
        setSorter(sorter, 128);
    }

    /**
     * A new sorter takes the given direction; 128 is the default passed by the one-argument
     * overload.
     */
    public void setSorter(final BiFunction sorter, final int direction) {
        // Choosing the same sorter again toggles the sort direction
        if (Objects.equals(this.sorter, sorter)) {
            sortFlags = WidgetUtils.flagOf(WidgetUtils.toggleFlag(WidgetUtils.flagOf(this.sortFlags)));
        } else {
            this.sorter = sorter;
            sortFlags = WidgetUtils.flagOf(direction);
        }
    }

    @Override
    public int compare(final Viewer viewer, final Object first, final Object second) {
        // While sortFlags is still 0, no sorter has been chosen and every pair returns 1. Any pair
        // involving a BookmarkableItem compares equal.
        if (sortFlags == 0) return 1;
        if ((first instanceof BookmarkableItem) || (second instanceof BookmarkableItem)) return 0;

        if ((first instanceof AllRolesListener) && !(second instanceof AllRolesListener)) return -1;
        else if (!(first instanceof AllRolesListener) && (second instanceof AllRolesListener)) return 1;

        // Pairs that are not two QueryNodes keep 1. The sorter's result must be an Integer for the
        // cast, and its sign is flipped when the flag matches 1024.
        int sort = 1;
        if ((first instanceof QueryNode) && (second instanceof QueryNode)) {
            final QueryNode firstBookmark = (QueryNode) first;
            final QueryNode secondBookmark = (QueryNode) second;
            sort = (int) sorter.apply(firstBookmark, secondBookmark);
        }

        return (sortFlags == WidgetUtils.flagOf(1024)) ? -sort : sort;
    }
}
