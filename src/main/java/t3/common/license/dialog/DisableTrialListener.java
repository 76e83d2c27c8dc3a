/*
 * Selection listener for the confirm dialog's buy button; it opens the buy-license page in the
 * system's default handler, tagged with the disable-trial campaign.
 */
package t3.common.license.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocUrls;

class DisableTrialListener extends SelectionAdapter {
    final ConfirmDialog dialog;

    
    DisableTrialListener( ConfirmDialog dialog ) {
        this.dialog = dialog;
    }


    @Override
    public void widgetSelected( SelectionEvent e ) {
        Program.launch( DocUrls.BUY_LICENSE.withCampaign( "freedisabletrial" ).withMedium( "dialog" ).withSource( "inapp" ).toUrl() );
    }
}
