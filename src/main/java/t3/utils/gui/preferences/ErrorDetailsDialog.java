package t3.utils.gui.preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.uuid.AppSettings;
import t3.utils.widgets.GridDataBuilder;

/**
 * Shows the full text of a failed connectivity test, with the proxy that the test went through.
 */
public class ErrorDetailsDialog extends Dialog {
    private final String errorText;
    private final AppSettings settings;

    public ErrorDetailsDialog(Shell parentShell, String errorText, AppSettings settings) {
        super(parentShell);
        this.errorText = errorText;
        this.settings = settings;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Connectivity test details");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Label proxy = new Label(area, SWT.NONE);
        proxy.setText(settings.isProxyEnabled() ? "Proxy: " + settings.getProxy() : "Proxy: none (direct connection)");
        Text details = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        details.setText(errorText == null ? "" : errorText);
        details.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected Point getInitialSize() {
        return new Point(600, 400);
    }
}
