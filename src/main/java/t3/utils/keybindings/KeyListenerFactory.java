package t3.utils.keybindings;

import org.eclipse.swt.widgets.Control;

import t3.utils.keys.KeyBindings;

/**
 * Adds to controls the key listeners of their bindings.
 */
public final class KeyListenerFactory {

    private KeyListenerFactory() {
    }

    public static void install(Control control, KeyBindings bindings) {
        t3.utils.keys.KeyListenerFactory.install(control, bindings);
    }

    public static void attach(Control control, KeyBindings bindings) {
        install(control, bindings);
    }
}
