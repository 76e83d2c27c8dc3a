/*
 * Tells the user that the local license information has not been updated for some time. It
 * explains why the periodic check exists, lists the likely causes and says how to reach support.
 * It fills MessageDialog3's content area through createControl with the base class helpers for
 * wrapped link paragraphs and fixed gaps; the caller supplies the title and the base class
 * supplies the OK button.
 */
package t3.common.license.dialog;

import com.google.common.collect.Lists;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.DocUrls;
import app.utils.gui.BulletListBuilder;
import app.utils.gui.ListItem;
import app.utils.gui.TextListItem;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class LicenseUpdateFailedDialog extends MessageDialog3 {

    public LicenseUpdateFailedDialog( Shell parentShell, String title ) {
        super( parentShell, title );
    }

    @Override
    protected Control createControl( Composite parent ) {
        Composite container = new Composite( parent, SWT.NONE );
        container.setLayout( GridLayoutBuilder.swtDefaults().build() );
        // The 500-pixel width hint gives the wrapping Link paragraphs a width to wrap at; -1
        // (SWT.DEFAULT) leaves the height to the layout.
        container.setLayoutData( GridDataBuilder.fillDefaults().hint( 500, -1 ).build() );


        addMessageLink( container, "Studio 3T needs to keep your local license key up to date by periodically contacting the license portal where your license information is centrally stored. In this way Studio 3T can " +
                "seamlessly pick up changes such as upgrades or extensions to your license, but also ensure that your license hasn't been " +
                "revoked or your seat assigned to someone else." );

        addSpacer( container, 10 );

        // addMessageLink returns the Link, so the bold default font can be applied to just this
        // sentence.
        addMessageLink( container, "You're seeing this message because it hasn't been possible to update the local license information for some time now." )
                .setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );

        addSpacer( container, 10 );

        addMessageLink( container, "The most likely causes of this issue are:" );

        addSpacer( container, 5 );

        // The causes are shown as a bullet list of plain text items, placed between the
        // surrounding spacers in the same container.
        BulletListBuilder.createList( container,
                Lists.newArrayList( new ListItem[] {
                        new TextListItem( "This machine cannot reach the Internet." ),
                        new TextListItem( "A firewall, proxy or other entity is blocking communication with the license manager." )
                } )
        );

        addSpacer( container, 10 );

        // The support link text produced by toLink is embedded in the message, and the Link set up
        // by addMessageLink shows it as a clickable link.
        addMessageLink( container, "Please make sure that you have a working connection to the Internet and then press \"Refresh license info\". If that doesn't solve your issue, you can " + DocUrls.SUPPORT.withCampaign( "license-manager" ).withMedium( "dialog" ).withContent( "expired-usage-token" ).toLink( "reach our support team" ) + "." );

        addSpacer( container, 10 );

        addMessageLink( container, "Note that an uninterrupted connection is not required for working with Studio 3T. However, occasional connectivity is necessary so that your license can be kept up to date." );

        return container;
    }

}
