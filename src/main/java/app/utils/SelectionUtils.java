package app.utils;

/**
 * Checks on the selections of SWT widgets.
 */
public final class SelectionUtils {

    private SelectionUtils() {
    }

    /** Whether a widget selection array, such as Table.getSelection(), holds any item. */
    public static boolean isNonEmpty(Object[] selection) {
        return selection != null && selection.length > 0;
    }
}
