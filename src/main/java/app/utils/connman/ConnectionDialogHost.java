package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The SSL/TLS part of the connection dialog: the switch that turns TLS on, the server name
 * indication (SNI) host, and the form below them that applies only while TLS is on.
 */
class ConnectionDialogHost extends Composite {

    final Button useSslButton;
    final Button sniButton;
    final Text sniHostText;
    private final Composite form;

    ConnectionDialogHost(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).build());

        useSslButton = new Button(this, SWT.CHECK);
        useSslButton.setText("Use SSL protocol to connect");
        useSslButton.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).build());

        sniButton = new Button(this, SWT.CHECK);
        sniButton.setText("Use SNI host name:");
        sniHostText = new Text(this, SWT.BORDER);
        sniHostText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        form = new Composite(this, SWT.NONE);
        form.setLayout(GridLayoutBuilder.fillDefaults().build());
        form.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).span(2, 1).build());
        new Label(form, SWT.NONE).setText("Certificates and options apply to SSL connections only.");

        SelectionSyncListener sync = new SelectionSyncListener(this);
        useSslButton.addSelectionListener(sync);
        sniButton.addSelectionListener(sync);
        sync.widgetSelected(null);
    }

    void setFormEnabled(boolean enabled) {
        sniButton.setEnabled(enabled);
        setEnabledRecursive(form, enabled);
    }

    private static void setEnabledRecursive(Control control, boolean enabled) {
        control.setEnabled(enabled);
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                setEnabledRecursive(child, enabled);
            }
        }
    }
}
