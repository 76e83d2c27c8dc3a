/*
 * Selection listener that opens the edition-comparison page in the system's default handler,
 * tagged with the trial-expiry campaign; the unlock-features dialog attaches it to its compare
 * button.
 */
package t3.common.license.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocUrls;

class FreeTrialExpireListener extends SelectionAdapter {
    final UnlockFeaturesDialog dialog;


    FreeTrialExpireListener( UnlockFeaturesDialog dialog ) {
        this.dialog = dialog;
    }


    @Override
    public void widgetSelected( SelectionEvent e ) {
        Program.launch( DocUrls.COMPARE_EDITIONS.withCampaign( "freetrialexpire" ).withMedium( "dialog" ).withSource( "inapp" ).toUrl() );
    }
}
