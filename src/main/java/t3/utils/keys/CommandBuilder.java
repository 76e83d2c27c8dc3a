package t3.utils.keys;

/**
 * Key bindings that are built from keymap commands.
 */
public class CommandBuilder extends KeyBindings {
}
