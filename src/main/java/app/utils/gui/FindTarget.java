package app.utils.gui;

import org.eclipse.swt.widgets.Menu;

/**
 * What a {@link FindReplaceBar} searches: an editor, tree or table that counts, selects and
 * replaces matches. Views name some operations differently, so each alias falls back on the
 * operation it stands for, and what a view leaves out counts as not supported.
 */
public interface FindTarget {

    String getSelectedText();

    /** Adds the target's find entries to a context menu. */
    void fillContextMenu(Menu contextMenu);

    boolean isDisposed();

    /**
     * Finds every match and returns how many there are; editors read the last flag as the
     * direction, trees read the first as "case sensitive".
     */
    default int search(String searchText, boolean caseSensitive, boolean forward) {
        return countMatches(searchText, caseSensitive, false);
    }

    default int countMatches(String searchString, boolean caseSensitive, boolean wholeWord) {
        return 0;
    }

    /** Selects the match with this index; false when it is gone. */
    default boolean selectMatch(int index) {
        return false;
    }

    default boolean hasMatches() {
        return false;
    }

    default void refreshMatches() {
    }

    /** Called after the search text or options changed, so the view shows the new matches. */
    default void refreshView(boolean shouldKeepState) {
        onSearchUpdated(shouldKeepState);
    }

    default void onSearchUpdated(boolean noAutoCollapse) {
    }

    default void updateSearchState(boolean clearSearch, boolean updateSearchText) {
    }

    default void setSearchOptions(boolean caseSensitive, boolean wholeWord) {
    }

    default boolean canReplace() {
        return supportsReplace();
    }

    default boolean supportsReplace() {
        return isReplaceAllowed();
    }

    default boolean isReplaceAllowed() {
        return false;
    }

    default void replace() {
    }

    default void replace(String replacement) {
        replace();
    }

    default void replaceMatch(int index, String replaceString) {
        replace(replaceString);
    }

    default void replaceAll() {
    }

    default void replaceAll(String replaceString) {
        replaceAll();
    }

    default boolean isSearchActive() {
        return false;
    }

    default boolean hasSearchFocus() {
        return isSearchVisible();
    }

    default boolean isSearchVisible() {
        return isFindBarOpen();
    }

    default boolean isFindBarOpen() {
        return isSearchActive();
    }

    default void setFindBarOpen(boolean open, boolean focus) {
    }

    default void setFindState(boolean isEnabled) {
    }

    /** The user moved elsewhere; an active search ends. */
    default void changeNavigation() {
        cancelSearch();
    }

    default void cancelSearch() {
    }

    default boolean isOperationSupported(int op) {
        return acceptsKey(op);
    }

    default boolean acceptsKey(int code) {
        return true;
    }

    default void clearHighlights() {
        clearSelection();
    }

    default void clearSelection() {
    }

    default void updateStatus() {
    }

    default void clearStatus() {
    }

    default void focusTarget() {
    }

    default boolean isTargetDisposed() {
        return isDisposed();
    }

    default boolean canExpand() {
        return false;
    }

    default void resetExpansion() {
    }

    default void setExpandedState(boolean expanded) {
    }
}
