package t3.common.license.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.DocUrls;
import t3.common.license.dialog.MessageDialog3;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Asks trial users what more they want from the product and links to the feedback page.
 */
public class FeedbackDialog extends MessageDialog3 {

    public FeedbackDialog(Shell parentShell) {
        super(parentShell, "Want more?");
    }

    @Override
    protected Control createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.swtDefaults().build());
        container.setLayoutData(GridDataBuilder.fillDefaults().hint(500, -1).build());
        addMessageLink(container, "Is something missing, or could something work better?");
        addSpacer(container, 10);
        addMessageLink(container, "Tell us on our " + DocUrls.FEEDBACK.toLink("feedback page") + ".");
        return container;
    }
}
