/*
 * Launches a fixed URL with the platform's default program when its widget is selected.
 * LicenseViewFactory uses it for the Renew button on a managed Pro license banner.
 */
package t3.utils.gui.license;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LaunchUrlAdapter extends SelectionAdapter {
    final String url;
    final LicenseViewFactory owner;

    LaunchUrlAdapter(LicenseViewFactory owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Program.launch(url);
    }
}
