package t3.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the Kerberos service name, realm, KDC and canonicalization rows while "Override default settings" is ticked.
 */
class PreferenceContentProvider extends SelectionAdapter {

    final AuthPanel panel;

    PreferenceContentProvider(AuthPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.setKerberosDetailsVisible(panel.overrideDefaultsCheck.getSelection());
        panel.layout(true, true);
    }
}
