package t3.utils.shortcuts;

import t3.utils.keys.KeyBindings;

/**
 * Holds the application-wide shortcut table, where tabs and the main window register the shortcuts,
 * such as quick connect, that a key filter of the main window runs whatever has the focus.
 */
public final class ShortcutManager {

    public static final ShortcutManager INSTANCE = new ShortcutManager();

    private final KeyBindings shortcutTable = new KeyBindings();

    private ShortcutManager() {
    }

    public KeyBindings getShortcutTable() {
        return shortcutTable;
    }
}
