package t3.utils.shortcuts;

import org.eclipse.swt.widgets.Item;

import t3.utils.actions.CommandId;

/**
 * Gives access to the application-wide shortcut table, where tabs register the shortcuts that the
 * main window runs, and shows command shortcuts on items.
 */
public final class ShortcutManager {

    public static final ShortcutManager INSTANCE = new ShortcutManager();

    private ShortcutManager() {
    }

    public ShortcutTable getShortcutTable() {
        return GlobalShortcuts.INSTANCE.getShortcutTable();
    }

    public static void bind(Item item, CommandId command) {
        t3.utils.actions.ActionIdBinder.bind(item, command);
    }
}
