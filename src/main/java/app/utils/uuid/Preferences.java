package app.utils.uuid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;

/**
 * A group of on/off settings, kept in a property store, that check boxes can be bound to.
 */
public class Preferences {

    private final PropertyStore store;

    Preferences(PropertyStore store) {
        this.store = store;
    }

    /**
     * Selects the button as the stored value says, keeping its current selection when nothing is
     * stored, and stores each change of the selection.
     */
    public void bind(Button button, String key) {
        button.setSelection(store.getBoolean(key, button.getSelection()));
        button.addListener(SWT.Selection, event -> {
            store.put(key, button.getSelection());
            store.save();
        });
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    /** The index of the dialog answer remembered under the key, or -1 when none is. */
    public int getRememberedChoice(String key) {
        String value = store.get(key);
        return value == null ? -1 : Integer.parseInt(value);
    }

    /** Stores the value and writes the store. */
    public void setBoolean(String key, boolean value) {
        store.put(key, value);
        store.save();
    }
}
