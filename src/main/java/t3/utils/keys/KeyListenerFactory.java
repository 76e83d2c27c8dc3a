package t3.utils.keys;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Control;

/**
 * Turns key bindings into key listeners: a key that a binding handles is consumed.
 */
public final class KeyListenerFactory {

    private KeyListenerFactory() {
    }

    public static KeyListener create(KeyBindings bindings) {
        return new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.doit && bindings.handleKey(e.keyCode, e.stateMask)) {
                    e.doit = false;
                }
            }
        };
    }

    /** Adds a listener for the bindings to the control. */
    public static void install(Control control, KeyBindings bindings) {
        control.addKeyListener(create(bindings));
    }
}
