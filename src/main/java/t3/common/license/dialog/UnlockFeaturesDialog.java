/*
 * Promotes the paid editions, using the edition-comparison layout with sales texts and three
 * buttons: return to the free edition, compare editions online, or buy a license.
 */
package t3.common.license.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.utils.LicenseType;

public class UnlockFeaturesDialog extends EditionComparisonDialog {


    public UnlockFeaturesDialog(Shell parentShell) {
        super(parentShell);

        setDialogTitle("Unlock More Features");
    }


    @Override
    protected String getTitle() {
        return "Power up Studio 3T - Free up More Time";
    }


    @Override
    protected String getDescription() {
        // The description and the pricing note form one sentence split across the two centered
        // lines that the base class draws.
        return "Access all the tools you need for as long as you need them. Basic and Pro editions are available";
    }


    @Override
    protected String getPricingNote() {
        return "as either monthly or annual subscriptions. Studio 3T Ultimate is available as an annual or multi-year license.";
    }


    @Override
    protected String getEditionDescription( LicenseType licenseType ) {
        switch ( licenseType ) {
            case CORE:
                return "Get a Studio 3T Basic licence";
            case PRO:
                return "Get a Studio 3T Pro licence, including all of Basic";
            case ENTERPRISE:
                return "Get a Studio 3T Ultimate licence, including all of Basic and Pro";
        }
        // Any type other than the three listed falls through to null, which becomes a null section
        // title.
        return null;
    }


    @Override
    protected void createButtonsForButtonBar( Composite parent ) {
        // Cancel stays on the left; the spacer pushes the compare and buy buttons to the right,
        // and each of them opens a tracked web page through its listener.
        createButton( parent, IDialogConstants.CANCEL_ID, "Return to Free edition", false );

        addButtonBarSpacer( parent );

        createButton( parent, 17, "Compare all editions", false ).addSelectionListener( new FreeTrialExpireListener( this ) );
        createButton( parent, 13, "Buy a license", false ).addSelectionListener( new BuyLicenseListener( this ) );
    }

}
