/*
 * Opens the support page when the Contact support button on an over-limit Pro banner is selected.
 * The URL is tagged with license-manager, dialog and license-usage-over-limit parameters.
 */
package t3.utils.gui.license;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocUrls;

class LicenseUsageAdapter extends SelectionAdapter {
    final LicenseViewFactory owner;

    LicenseUsageAdapter(LicenseViewFactory owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Program.launch(DocUrls.SUPPORT.withSource("license-manager").withMedium("dialog").withContent("license-usage-over-limit").toUrl());
    }
}
