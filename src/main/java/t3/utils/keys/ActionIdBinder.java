package t3.utils.keys;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.actions.CommandId;
import t3.utils.keymap.KeyStrokeUtils;

/**
 * Binds keys to actions like {@link KeyBindings}, and gives menu and tool items the shortcuts of
 * their commands along with the fixed keys of the open, check and reset actions.
 */
public class ActionIdBinder extends KeyBindings {

    public static void bind(Item item, CommandId command) {
        t3.utils.actions.ActionIdBinder.bind(item, command);
    }

    /** Gives the tool item the tooltip, followed by the command's shortcut. */
    public static void bindWithToolTip(ToolItem item, String toolTip, CommandId command, String suffix) {
        item.setToolTipText(toolTip + suffix);
        t3.utils.actions.ActionIdBinder.bind(item, command);
    }

    /** Whether the key code is the given key, letters compared in upper case. */
    public static boolean matches(int key, int keyCode) {
        return KeyStrokeUtils.of(key).toAccelerator() == KeyStrokeUtils.of(keyCode).toAccelerator();
    }

    /** The key that opens the selected item. */
    public static int openId() {
        return SWT.CR;
    }

    public static int getOpenBinding() {
        return openId();
    }

    /** The key that checks the selected rows. */
    public static int checkShortcut() {
        return SWT.INSERT;
    }

    /** The key that resets a field to its default. */
    public static int defaultId() {
        return SWT.ESC;
    }
}
