package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * Lets the user pick one or several collections of a database; the names are loaded from the
 * server when the dialog opens.
 */
public class CollectionSelectionDialog extends BaseDialog {
    private final Connection2 connection;
    private final String databaseName;
    private final String message;
    private final boolean multiple;
    private org.eclipse.swt.widgets.List collectionList;
    private Label statusLabel;
    private List<String> selectedCollections = new ArrayList<>();

    public CollectionSelectionDialog(Shell parent, Connection2 connection, String databaseName, String title, String message,
            boolean multiple) {
        super(parent);
        this.connection = connection;
        this.databaseName = databaseName;
        this.message = message;
        this.multiple = multiple;
        setDialogTitle(title);
        setDialogSize(400, 450);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Label messageLabel = new Label(area, SWT.WRAP);
        messageLabel.setText(message);
        messageLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        collectionList = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.V_SCROLL | (multiple ? SWT.MULTI : SWT.SINGLE));
        collectionList.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        collectionList.addListener(SWT.Selection, e -> getButton(IDialogConstants.OK_ID).setEnabled(collectionList.getSelectionCount() > 0));
        collectionList.addListener(SWT.DefaultSelection, e -> okPressed());
        statusLabel = new Label(area, SWT.NONE);
        statusLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        loadCollections();
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

    private void loadCollections() {
        statusLabel.setText("Fetching collections of " + databaseName + " ...");
        // The callback may arrive off the UI thread.
        connection.loadCollections(databaseName, error -> WidgetUtils.runInUi(collectionList, () -> {
            if (error != null) {
                Logger.error(error);
                statusLabel.setText("Failed to retrieve the collections of " + databaseName);
                return;
            }
            statusLabel.setText("");
            for (String name : connection.getCollectionNames(databaseName, false, true)) {
                collectionList.add(name);
            }
        }));
    }

    @Override
    protected void okPressed() {
        if (collectionList.getSelectionCount() == 0) {
            return;
        }
        selectedCollections = new ArrayList<>(Arrays.asList(collectionList.getSelection()));
        super.okPressed();
    }

    /** The collections chosen; empty unless the dialog was confirmed. */
    public List<String> getSelectedCollections() {
        return selectedCollections;
    }
}
