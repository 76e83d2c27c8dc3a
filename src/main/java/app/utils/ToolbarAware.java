package app.utils;

/**
 * A view with a paging toolbar: it pages through its results and keeps the toolbar's items in
 * step with its state.
 */
public interface ToolbarAware {

    void reloadPage(int count, int skip);

    void fetchPage(int skip, int count);

    void updatePagingItems();

    void setControlsEnabled(boolean enabled);
}
