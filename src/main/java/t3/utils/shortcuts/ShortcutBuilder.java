package t3.utils.shortcuts;

import t3.utils.actions.CommandId;
import t3.utils.keys.KeyBindings;

/**
 * The key bindings of a text control, built from commands and from keys with modifiers.
 */
public class ShortcutBuilder extends KeyBindings {

    public ShortcutBinding forCommand(CommandId command) {
        return onCommand(command);
    }

    public ShortcutBinding forKeys(int modifiers, int keyCode) {
        return on(modifiers | keyCode);
    }
}
