/*
 * Opens the purchase page, without tracking parameters, in the default program when the free
 * edition banner's Purchase a license button is selected.
 */
package t3.utils.gui.license;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocUrls;

class PurchaseLinkAdapter extends SelectionAdapter {
    final LicenseViewFactory owner;

    PurchaseLinkAdapter(LicenseViewFactory owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Program.launch(DocUrls.PURCHASE.toUrl());
    }
}
