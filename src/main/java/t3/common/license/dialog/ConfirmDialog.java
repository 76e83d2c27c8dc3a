/*
 * Asks a trial user to confirm giving up the trial for the free edition, reusing the
 * edition-comparison layout with its own texts and buttons. confirmSwitchToFree is the entry
 * point. It skips the dialog for users who are not on a trial. Otherwise it opens the dialog, logs
 * the user's answer to telemetry and, on confirmation, may show the free-edition welcome.
 */
package t3.common.license.dialog;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import eldanex.mongodb.app.AppLauncher;
import app.utils.AppInfo;
import app.utils.LicenseType;
import t3.utils.telemetry.Telemetry;
import app.utils.uuid.AppSettings;

public class ConfirmDialog extends EditionComparisonDialog {


    public static boolean confirmSwitchToFree( Shell shell ) {
        if ( !AppInfo.getInstance().isTrial() ) {
            // not in trial mode -> no confirmation needed
            return true;
        }

        // Only an OK_ID return code, from the "Disable my trial" button, counts as confirming;
        // closing the window or any other return code counts as declining.
        boolean result = ( new ConfirmDialog( shell ).open() == IDialogConstants.OK_ID );
        Telemetry.INSTANCE.logDisableTrialConfirmationDialogShown( result );

        if ( result ) {
            // The welcome is shown only when the stored notification date setting is null or
            // empty.
            if ( Strings.isNullOrEmpty( AppSettings.getInstance().getDateShownFreeUserNotification1() ) ) {
                AppLauncher.showFreeEditionWelcome();
            }
        }

        return result;
    }


    protected ConfirmDialog(Shell parentShell) {
        super(parentShell);

        setDialogTitle("Switch to Studio 3T Free");
    }


    @Override
    protected String getTitle() {
        return "Before you switch over to Free...";
    }


    @Override
    protected String getDescription() {
        return "We just want to make sure you know what you'll be missing.";
    }


    @Override
    protected String getPricingNote() {
        return "And feel free to reactivate your remaining trial days at any time.";
    }


    @Override
    protected String getEditionDescription( LicenseType licenseType ) {
        switch ( licenseType ) {
            case CORE:
                return "Studio 3T Basic";
            case PRO:
                return "Studio 3T Pro (includes all of Basic)";
            case ENTERPRISE:
                return "Studio 3T Ultimate (includes all of Basic and Pro)";
        }
        // Any license type other than the three listed falls through to here, so the base class
        // then gets a null section title.
        return null;
    }


    @Override
    protected void createButtonsForButtonBar( Composite parent ) {

        // The buy button comes first and the spacer after it pushes the two trial buttons to the
        // right; "Disable my trial" is the default button.
        createButton( parent, 13, "Buy a license", false ).addSelectionListener( new DisableTrialListener( this ) );

        addButtonBarSpacer( parent );

        createButton( parent, IDialogConstants.CANCEL_ID, "Continue my trial", false );
        createButton( parent, IDialogConstants.OK_ID, "Disable my trial", true );
    }
}
