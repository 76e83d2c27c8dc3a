package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.preferences.PreferencesDialogs;

/**
 * Menu listener that opens the preferences dialog.
 */
class PreferencesListener extends SelectionAdapter {
    final MainMenuBuilder builder;

    PreferencesListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        PreferencesDialogs.open(builder.host.getShell(), null);
    }
}
