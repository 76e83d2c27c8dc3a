package t3.utils.keys;

/**
 * Key bindings of a text field or table, built from commands and plain keys.
 */
public class ShortcutBuilder extends KeyBindings {
}
