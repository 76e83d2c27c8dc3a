package app.utils.connman;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.ClipboardUtils;
import t3.utils.gui.dialogs.BaseDialog;

/**
 * Shows the connection string (URI) of a connection, to read or copy. For a saved connection the
 * user chooses whether the user name and password are included; a given URI is shown as it is.
 */
public class PageNavigator extends BaseDialog {

    private static final int COPY_ID = IDialogConstants.CLIENT_ID + 1;

    /** True when the URI is given by setUri and cannot be rebuilt with other options. */
    private final boolean fixedUri;
    private CollectionNames entry;
    private ConnectionManagerBase manager;
    private String uri = "";
    private Text uriText;
    private Button includeUserButton;
    private Button includePasswordButton;

    public PageNavigator(Shell parent, boolean fixedUri) {
        super(parent, true);
        this.fixedUri = fixedUri;
    }

    public void setEntry(CollectionNames entry) {
        this.entry = entry;
    }

    public void setManager(ConnectionManagerBase manager) {
        this.manager = manager;
    }

    public void setUri(String uri) {
        this.uri = uri == null ? "" : uri;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(1, false));

        if (!fixedUri) {
            includeUserButton = new Button(container, SWT.CHECK);
            includeUserButton.setText("Include user name");
            includeUserButton.setSelection(true);
            includeUserButton.addSelectionListener(new RefreshSelectionAdapter(this));

            includePasswordButton = new Button(container, SWT.CHECK);
            includePasswordButton.setText("Include password");
            includePasswordButton.addSelectionListener(new RefreshSelectionAdapter(this));
        }

        uriText = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 500;
        data.heightHint = 100;
        uriText.setLayoutData(data);

        refresh();
        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, COPY_ID, "&Copy", false);
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == COPY_ID) {
            ClipboardUtils.copyText(uriText.getText());
        } else {
            super.buttonPressed(buttonId);
        }
    }

    /**
     * Builds the URI again from the saved connection with the chosen options.
     */
    void refresh() {
        if (!fixedUri && manager != null) {
            final boolean includeUser = includeUserButton == null || includeUserButton.getSelection();
            final boolean includePassword = includeUser && includePasswordButton != null && includePasswordButton.getSelection();
            if (includePasswordButton != null) {
                includePasswordButton.setEnabled(includeUser);
            }
            uri = manager.buildUri(entry, includeUser, includePassword, true, true);
        }
        if (uriText != null && !uriText.isDisposed()) {
            uriText.setText(uri);
        }
    }
}
