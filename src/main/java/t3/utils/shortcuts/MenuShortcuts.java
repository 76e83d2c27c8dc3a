package t3.utils.shortcuts;

import org.eclipse.swt.widgets.Item;

import t3.utils.actions.CommandId;

/**
 * Shows the shortcuts of commands on menu items.
 */
public final class MenuShortcuts {

    private MenuShortcuts() {
    }

    public static void bindTo(Item item, CommandId command) {
        t3.utils.actions.ActionIdBinder.bind(item, command);
    }
}
