package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog;

/**
 * Asks how a new connection is to be set up: configured by hand, or from a pasted connection string.
 */
class NewConnectionDialog extends BaseDialog {

    Button manualRadio;
    Button pasteRadio;
    Text uriText;
    private String uri;

    NewConnectionDialog(Shell parent) {
        super(parent, false);
        setDialogTitle("New Connection");
    }

    /**
     * The pasted connection string once the dialog was closed with OK and paste was chosen, otherwise null.
     */
    String getUri() {
        return uri;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(1, false));

        manualRadio = new Button(container, SWT.RADIO);
        manualRadio.setText("&Manually configure my connection settings");
        manualRadio.setSelection(true);
        manualRadio.addSelectionListener(new ToggleSelectionAdapter(this));

        pasteRadio = new Button(container, SWT.RADIO);
        pasteRadio.setText("&Import from a connection string (URI):");
        pasteRadio.addSelectionListener(new CheckToggleSelectionAdapter(this));

        uriText = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP);
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 450;
        data.heightHint = 60;
        data.horizontalIndent = 20;
        uriText.setLayoutData(data);
        uriText.setMessage("mongodb://user@host:27017/?authSource=admin");
        uriText.setEnabled(false);
        return container;
    }

    @Override
    protected void okPressed() {
        final String text = uriText.getText().strip();
        uri = pasteRadio.getSelection() && !text.isEmpty() ? text : null;
        super.okPressed();
    }
}
