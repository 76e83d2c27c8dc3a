/*
 * Selection listener that opens the buy-license web page in the system's default handler, tagged
 * with a trial-expiry campaign, a dialog medium and an in-app source.
 */
package t3.common.license.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocUrls;

class BuyLicenseListener extends SelectionAdapter {
    final UnlockFeaturesDialog dialog;


    BuyLicenseListener( UnlockFeaturesDialog dialog ) {
        this.dialog = dialog;
    }


    @Override
    public void widgetSelected( SelectionEvent e ) {
        Program.launch( DocUrls.BUY_LICENSE.withCampaign( "freetrialexpire" ).withMedium( "dialog" ).withSource( "inapp" ).toUrl() );
    }
}
