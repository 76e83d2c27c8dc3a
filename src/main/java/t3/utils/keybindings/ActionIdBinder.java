package t3.utils.keybindings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Item;

import t3.utils.actions.CommandId;

/**
 * Shows the shortcuts of commands on menu items, and names the keys of the default action.
 */
public final class ActionIdBinder {

    private ActionIdBinder() {
    }

    public static void bind(Item item, CommandId command) {
        t3.utils.actions.ActionIdBinder.bind(item, command);
    }

    /** Gives the menu item the command's accelerator, shown after its label. */
    public static void bindAccelerator(Item item, CommandId command) {
        bind(item, command);
    }

    /** The keys that run the default action of the selection: Enter and the keypad's Enter. */
    public static int[] getDefaultActionKeys() {
        return new int[] {SWT.CR, SWT.KEYPAD_CR};
    }
}
