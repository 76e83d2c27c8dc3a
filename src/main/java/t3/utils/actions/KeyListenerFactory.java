package t3.utils.actions;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Control;

/**
 * Makes key listeners that run the actions of {@link ActionBindings} and consume their keys.
 */
public final class KeyListenerFactory {

    private KeyListenerFactory() {
    }

    public static KeyListener create(ActionBindings bindings) {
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
    public static void install(Control control, ActionBindings bindings) {
        control.addKeyListener(create(bindings));
    }
}
