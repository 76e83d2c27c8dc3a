package t3.eldanex.gui.bookmark;

/**
 * A folder of the saved-queries tree, as the folder chooser selects and reveals it.
 */
public interface BookmarkEntry extends QueryItem {

    /** True for the root and the other folders shown at the top of the tree. */
    boolean isTopLevel();
}
