package t3.utils.shortcuts;

/**
 * The application-wide shortcuts, such as quick connect, that the main window runs whatever has
 * the focus.
 */
public final class GlobalShortcuts {

    public static final GlobalShortcuts INSTANCE = new GlobalShortcuts();

    private final ShortcutTable shortcutTable = new ShortcutTable();

    private GlobalShortcuts() {
    }

    public ShortcutTable getShortcutTable() {
        return shortcutTable;
    }
}
