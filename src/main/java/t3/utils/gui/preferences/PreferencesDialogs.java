package t3.utils.gui.preferences;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.highlight.PreferenceCategoryType;

/**
 * Opens the preferences dialog.
 */
public final class PreferencesDialogs {

    private PreferencesDialogs() {
    }

    /** Opens the dialog over the shell with the given category selected; null selects none. */
    public static int open(Shell shell, PreferenceCategoryType initialSelection) {
        return new PreferencesDialog(shell, initialSelection).open();
    }
}
