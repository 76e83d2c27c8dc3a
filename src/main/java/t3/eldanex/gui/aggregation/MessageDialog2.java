package t3.eldanex.gui.aggregation;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Error dialog for a query that failed to copy or paste: the message, and below it the query text
 * that caused it in a read-only area the user can copy from.
 */
public class MessageDialog2 extends MessageDialog {
    private final String queryText;

    public MessageDialog2(Shell parentShell, String title, String message, String queryText) {
        super(parentShell, title, null, message, MessageDialog.ERROR, 0, IDialogConstants.OK_LABEL);
        this.queryText = queryText;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setText(queryText == null ? "" : queryText);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 500;
        data.heightHint = 200;
        text.setLayoutData(data);
        return text;
    }
}
