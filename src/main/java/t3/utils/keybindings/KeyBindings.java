package t3.utils.keybindings;

/**
 * The key bindings of a table or filter field, matched by the commands of the keymap.
 */
public class KeyBindings extends t3.utils.keys.KeyBindings {
}
