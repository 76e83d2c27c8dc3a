package t3.utils.keybindings;

/**
 * The key bindings shared by a tree and its tool bar, each enabled while its condition holds.
 */
public class ActionBindings extends t3.utils.keys.KeyBindings {
}
