package t3.utils.shortcuts;

import t3.utils.keys.KeyBindings;

/**
 * A table of shortcuts, bound to keymap commands, that a key filter of the main window consults for every key.
 */
public class ShortcutTable extends KeyBindings {
}
