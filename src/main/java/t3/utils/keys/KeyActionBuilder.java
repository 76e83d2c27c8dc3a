package t3.utils.keys;

/**
 * Key bindings of a combo, built from accelerators.
 */
public class KeyActionBuilder extends KeyBindings {
}
