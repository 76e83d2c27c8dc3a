package t3.utils.keys;

import org.eclipse.swt.SWT;

/**
 * Accelerators of common single keys.
 */
public final class KeyStrokes {

    private KeyStrokes() {
    }

    /** The Enter key without modifiers. */
    public static int enter() {
        return SWT.CR;
    }
}
