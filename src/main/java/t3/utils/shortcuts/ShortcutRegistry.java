package t3.utils.shortcuts;

import t3.utils.keys.KeyBindings;

/**
 * The shortcuts of a panel, bound to keymap commands and checked before the panel's widget handles a key.
 */
public class ShortcutRegistry extends KeyBindings {
}
