package app.utils;

import org.eclipse.swt.custom.CTabFolder;

/**
 * A main-window tab whose content can be reloaded; it also closes on confirmation, shows its
 * collection in the connection tree and moves the focus among its inner tabs.
 */
public interface RefreshableTab {

    void refresh();

    void confirmClose(CloseConfirmation confirmation);

    void showInTree();

    /** The inner tab folder that has the focus, or null when the main-window tabs have it. */
    CTabFolder getActiveTabFolder();

    void resetFocusArea();

    /** Selects the next inner tab; false leaves tab switching to the main window. */
    boolean selectNextTab();

    /** Selects the previous inner tab; false leaves tab switching to the main window. */
    boolean selectPreviousTab();
}
