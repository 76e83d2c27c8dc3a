package t3.utils.keys;

/**
 * Key bindings of a table, matched by key code, accelerator or command.
 */
public class KeyActionMap extends KeyBindings {
}
