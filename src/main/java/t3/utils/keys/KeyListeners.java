package t3.utils.keys;

import org.eclipse.swt.events.KeyListener;

/**
 * Creates the key listener of a binder.
 */
public final class KeyListeners {

    private KeyListeners() {
    }

    public static KeyListener create(ActionIdBinder binder) {
        return KeyListenerFactory.create(binder);
    }
}
