package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.preferences.PreferencesDialogs;

/**
 * Menu listener that opens the preferences dialog.
 */
class PreferencesListener extends SelectionAdapter {
    final t3.utils.widgets.tabs.Editor host;

    PreferencesListener(MainMenuBuilder builder) {
        this.host = builder.host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        PreferencesDialogs.open(host.getShell(), null);
    }
}
