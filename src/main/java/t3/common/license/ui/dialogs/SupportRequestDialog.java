package t3.common.license.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.DocUrls;
import t3.utils.support.SupportUrlBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Tells of a licence problem and links to the support request page, filled in with the problem
 * and the user's e-mail address.
 */
public class SupportRequestDialog extends MessageDialog {

    private final String problem;
    private String email;

    public SupportRequestDialog(Shell parentShell, String problem) {
        super(parentShell, problem);
        this.problem = problem;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    protected Control createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.swtDefaults().build());
        container.setLayoutData(GridDataBuilder.fillDefaults().hint(500, -1).build());
        addMessageLink(container, problem + ".");
        addSpacer(container, 10);
        DocUrls url = new DocUrls(SupportUrlBuilder.create().withDialog("license").withElement(problem).build());
        if (email != null && !email.isBlank()) {
            url = url.withParam("email", email);
        }
        addMessageLink(container, "Please " + url.toLink("open a support request") + " and we will sort it out.");
        return container;
    }
}
