package t3.utils.shortcuts;

import t3.utils.keys.KeyBindings;

/**
 * The key bindings of an editor, bound to keymap commands.
 */
public class CommandBindings extends KeyBindings {
}
