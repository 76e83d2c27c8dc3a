package t3.utils.gui.dialogs.support;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.highlight.PreferenceCategoryType;
import t3.utils.gui.preferences.PreferencesDialogs;

/**
 * Opens the network proxy settings, which are the Network page of the preferences.
 */
public final class ProxySettingsDialog {

    private ProxySettingsDialog() {
    }

    public static int open(Shell shell) {
        return PreferencesDialogs.open(shell, PreferenceCategoryType.NETWORK);
    }
}
