package t3.utils.keymap;

import java.util.Objects;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 * One key stroke of the keymap: modifier keys and a key code, as in an SWT accelerator.
 */
public final class KeyStrokeUtils {

    private final int modifiers;
    private final int keyCode;

    private KeyStrokeUtils(int modifiers, int keyCode) {
        this.modifiers = modifiers;
        this.keyCode = keyCode;
    }

    /** The stroke of an SWT accelerator. */
    public static KeyStrokeUtils of(int accelerator) {
        return new KeyStrokeUtils(accelerator & SWT.MODIFIER_MASK, normalize(accelerator & SWT.KEY_MASK));
    }

    /** The stroke that a key event stands for; letters are upper case, as in accelerators. */
    public static KeyStrokeUtils fromEvent(KeyEvent e) {
        return new KeyStrokeUtils(e.stateMask & SWT.MODIFIER_MASK, normalize(e.keyCode));
    }

    static int normalize(int keyCode) {
        return keyCode >= 'a' && keyCode <= 'z' ? Character.toUpperCase(keyCode) : keyCode;
    }

    /** Whether the stroke has a key besides its modifiers. */
    public boolean isComplete() {
        return keyCode != 0 && (keyCode & SWT.MODIFIER_MASK) == 0;
    }

    public int toAccelerator() {
        return modifiers | keyCode;
    }

    /** Whether the stroke is the given key code with the given modifiers. */
    public boolean matches(int stateMask, int code) {
        return (stateMask & SWT.MODIFIER_MASK) == modifiers && normalize(code) == keyCode;
    }

    /** The stroke as menus show it, such as "Ctrl+Shift+F". */
    public String format() {
        return LegacyActionTools.convertAccelerator(toAccelerator());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeyStrokeUtils k && k.modifiers == modifiers && k.keyCode == keyCode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(modifiers, keyCode);
    }

    @Override
    public String toString() {
        return format();
    }
}
