package t3.utils.keys;

import org.eclipse.swt.custom.StyledText;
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
            // A key that a binding's action sends to the control (as the Undo item does) is left
            // to the control's other bindings, so that the action does not run itself again.
            private boolean running;

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.doit && !running) {
                    running = true;
                    e.doit = !bindings.handleKey(e.keyCode, e.stateMask);
                    running = false;
                }
            }
        };
    }

    /**
     * Adds a listener for the bindings to the control. A StyledText acts on a key before its key
     * listeners hear it, so there the bindings hear the key first, as it is verified.
     */
    public static void install(Control control, KeyBindings bindings) {
        if (control instanceof StyledText text) {
            text.addVerifyKeyListener(create(bindings)::keyPressed);
        } else {
            control.addKeyListener(create(bindings));
        }
    }
}
