/*
 * Launches its stored URL with the platform's default program on selection. The subscription
 * banner's Renew button uses it with the renewal page chosen for that license.
 */
package t3.utils.gui.license;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class OpenLinkAdapter extends SelectionAdapter {
    final String url;
    final LicenseViewFactory owner;

    OpenLinkAdapter(LicenseViewFactory owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Program.launch(url);
    }
}
