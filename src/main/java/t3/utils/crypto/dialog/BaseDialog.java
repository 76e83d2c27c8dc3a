package t3.utils.crypto.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the key store dialogs: a titled dialog whose OK button carries its own label, with a
 * content area that subclasses fill and may place other controls around.
 */
public class BaseDialog extends t3.utils.gui.dialogs.BaseDialog {
    private final String okLabel;

    protected Composite contentArea;

    public BaseDialog(Shell parentShell, String title, String okLabel) {
        super(parentShell);
        this.okLabel = okLabel;
        setDialogTitle(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        contentArea = new Composite(composite, SWT.NONE);
        contentArea.setLayout(new GridLayout(2, false));
        contentArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, okLabel, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
}
