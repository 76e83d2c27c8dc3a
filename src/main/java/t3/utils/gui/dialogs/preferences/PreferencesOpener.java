package t3.utils.gui.dialogs.preferences;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.highlight.PreferenceCategoryType;
import t3.utils.gui.preferences.PreferencesDialogs;

/**
 * Opens the preferences dialog from the main window's menus and toolbars.
 */
public final class PreferencesOpener {

    private PreferencesOpener() {
    }

    public static int open(Shell shell, PreferenceCategoryType initialSelection) {
        return PreferencesDialogs.open(shell, initialSelection);
    }
}
