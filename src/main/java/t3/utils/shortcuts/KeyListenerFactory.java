package t3.utils.shortcuts;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Control;

import t3.utils.keys.KeyBindings;

/**
 * Turns shortcut bindings into key listeners of controls.
 */
public final class KeyListenerFactory {

    private KeyListenerFactory() {
    }

    public static KeyListener create(KeyBindings bindings) {
        return t3.utils.keys.KeyListenerFactory.create(bindings);
    }

    public static KeyListener createKeyListener(KeyBindings bindings) {
        return create(bindings);
    }

    public static void install(Control control, KeyBindings bindings) {
        control.addKeyListener(create(bindings));
    }

    public static void attach(Control control, KeyBindings bindings) {
        install(control, bindings);
    }
}
