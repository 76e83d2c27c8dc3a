package t3.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Keeps the panel's flag in step with the "always show the authentication database" checkbox.
 */
class AlwaysShowAuthDbListener extends SelectionAdapter {

    final AuthPanel panel;

    AlwaysShowAuthDbListener(AuthPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.setManualFlag(panel.isAuthDbVisibleSelected());
    }
}
