package app.utils;

import eldanex.gui.TabOpener;

/**
 * A tab that works on a connection; when it is brought to the front, the main window's actions
 * are set for a selected connection.
 */
public interface ConnectionSelectedAction {

    default void onConnectionSelected() {
        TabOpener window = TabOpener.getCurrent();
        window.onConnectionSelected(window.getShell());
    }
}
