package app.utils;

/**
 * The state of a three-state toggle: on, off, or partly on when it stands for several items that
 * differ.
 */
public enum ToggleState {
    TRUE, FALSE, PARTIAL;

    public static ToggleState fromBoolean(boolean value) {
        return value ? TRUE : FALSE;
    }

    /** Combines two states; a null state is ignored, and states that differ give PARTIAL. */
    public static ToggleState and(ToggleState a, ToggleState b) {
        if (a == null) {
            return b;
        }
        if (b == null || a == b) {
            return a;
        }
        return PARTIAL;
    }

    public boolean toBoolean() {
        return this != FALSE;
    }
}
