package app.utils;

import java.util.List;

import t3.utils.widgets.tabs.ComboField;

/**
 * Operations on several main-window tabs at once.
 */
public final class TabUtils {

    private TabUtils() {
    }

    /**
     * Closes the tabs one by one, letting each ask about unsaved changes; stops and returns false
     * at the first tab that stays open.
     */
    public static boolean closeAll(List<ComboField> tabs) {
        for (ComboField tab : tabs) {
            tab.close(false);
            if (!tab.isDisposed()) {
                return false;
            }
        }
        return true;
    }
}
