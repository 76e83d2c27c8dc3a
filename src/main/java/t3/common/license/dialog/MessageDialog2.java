/*
 * Tells a listed license user who has no seat that they need the 'User' role, points them to the
 * License Manager and says that free-edition features remain available until then. It supplies
 * only the content through createControl; the title, OK button, sizing and link handling come from
 * MessageDialog3.
 */
package t3.common.license.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.DocUrls;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class MessageDialog2 extends MessageDialog3 {
    private String userLabel;

    public MessageDialog2( Shell parentShell, String title ) {
        super( parentShell, title );
    }


    public void setUserLabel( String userLabel ) {
        this.userLabel = userLabel;
    }


    @Override
    protected Control createControl( Composite parent ) {
        Composite container = new Composite( parent, SWT.NONE );
        container.setLayout( GridLayoutBuilder.swtDefaults().build() );
        // The width hint gives the wrapping paragraphs 500 pixels to wrap at; the height is left
        // to the layout.
        container.setLayoutData( GridDataBuilder.fillDefaults().hint( 500, -1 ).build() );

        // You are listed as user... but no one has assigned you a seat

        addMessageLink( container, "You are listed as a user of this license, but have no seat assigned." );
        addSpacer( container, 10 );

        addMessageLink( container, "This is probably because you're the owner of this license and are not assigned to the 'User' role. " +
                "You need the 'User' role in order to use Studio 3T with this license." );
        addSpacer( container, 10 );

        // The link text from toLink is embedded in the sentence and becomes clickable through the
        // Link that addMessageLink creates.
        addMessageLink( container, "You can manage your license through our " + DocUrls.LICENSE_MANAGER.toLink( "License Manager" ) + "." );
        addSpacer( container, 10 );

        addMessageLink( container, "Until then, you will have access to all Studio 3T Free features." );

        return container;
    }

}
