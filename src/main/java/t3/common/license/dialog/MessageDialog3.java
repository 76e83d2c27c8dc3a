/*
 * Base for simple titled message dialogs. It sets up an application-modal window that blocks on
 * open, has a single OK button and copies the parent window's icons. The body is left to
 * subclasses through createControl. Subclasses stack wrapped Link paragraphs and fixed-height gaps
 * with addMessageLink and addSpacer; both set GridData, so the container they fill needs a
 * GridLayout.
 */
package t3.common.license.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;

public abstract class MessageDialog3 extends BaseDialog {

    private final String title;

    public MessageDialog3(
            Shell parentShell,
            String title
    ) {
        super( parentShell, false );
        setBlockOnOpen( true );
        // RESIZE is allowed, but create() later makes the starting size the minimum, so the window
        // can only grow.
        setShellStyle( SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.RESIZE );

        this.title = title;
    }

    @Override
    public void create() {
        super.create();
        centerShell();
        // The size is read after centering, so it is the starting size from getInitialSize, 500 by
        // 300; for example, the window can be enlarged but never shrunk below 500 by 300.
        getShell().setMinimumSize( getShell().getSize() );
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        // The parent shell may be null for a top-level dialog; the dialog then keeps its own
        // icons.
        Shell parentShell = this.getParentShell();

        if (null != parentShell) {
            Image[] parentImages = parentShell.getImages();

            if (null != parentImages) {
                this.getShell().setImages(parentImages);
            }
        }

        getShell().setText( title );

        // The subclass builds its content inside the composite from the superclass, and the
        // control it returns becomes the dialog area.
        return createControl( ( Composite ) super.createDialogArea( parent ) );
    }

    @Override
    protected Point getInitialSize() {
        return new Point( 500, 300 );
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton( parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true ).setFocus();
    }

    protected abstract Control createControl( final Composite parent );

    /**
     * The spacer is an empty composite with a 1-pixel width hint and the given height;
     * addSpacer(c, 10) gives a 10-pixel gap plus the layout's usual vertical spacing.
     */
    protected final void addSpacer( Composite container, int height ) {
        new Composite( container, SWT.NONE ).setLayoutData( GridDataBuilder.swtDefaults().hint( 1, height ).build() );
    }

    /**
     * The message text may contain link markup; the Link is returned so that callers can adjust
     * it, for example by setting a bold font.
     */
    protected final Link addMessageLink( Composite container, String message ) {
        final Link link = new Link( container, SWT.WRAP );
        link.setLayoutData( GridDataBuilder.fillDefaults().grab( true, false ).build() );
        link.setText( message );
        WidgetUtils.openLinksInBrowser( link );
        return link;
    }

}
