/*
 * Dialog for choosing source collections from a CollectionTree, which must all come from one
 * database of one connection. Each change in the tree selection goes to onSelectionChanged, which
 * calls updateState to show the warning banner and enable or disable Select together. On Select,
 * buttonPressed turns the chosen nodes into CollectionRef entries in selected, which callers read
 * through getSelected after the dialog returns SELECT_ID.
 */
package t3.eldanex.gui.aihelp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import eldanex.gui.CollectionTree;
import t3.utils.export.core.CollectionRef;
import t3.utils.export.core.SerializableExportSource;
import t3.utils.export.core.ExportSources;
import app.utils.gui.WarningBanner;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconName;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class CollectionSelectDialog extends BaseDialog {
    /**
     * Custom button id that buttonPressed returns as the dialog result for a confirmed selection.
     */
    static final int SELECT_ID = 16;

    CollectionTree selector;
    /**
     * Filled only when Select is pressed; the list stays empty after Cancel.
     */
    List selected = new ArrayList<>();
    List collections;
    UUID databaseId;
    private WarningBanner warningLabel;
    private Button selectButton;

    protected CollectionSelectDialog(Shell parentShell, UUID databaseId, List collections) {
        super(parentShell);
        this.collections = collections;
        this.databaseId = databaseId;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Select Collections");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.setLayout(GridLayoutBuilder.swtDefaults()
                .numColumns(1)
                .equalWidth(false)
                .build());
        parent.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .hint(-1, 400)
                .build());
        // The tree reports changes to onSelectionChanged, is given the collections list, and gets
        // a predicate matching connections whose id equals databaseId.
        selector = new CollectionTree(parent,
                true,
                SWT.NONE,
                this::onSelectionChanged,
                null,
                collections,
                false,
                false,
                false,
                false,
                true,
                connection -> connection.getId().equals(databaseId));
         warningLabel = new WarningBanner(parent, "Selected collections need to belong to the same database.", IconName.Warning, x->{});
        selector.refresh();
        // Runs before the button bar exists, so only the banner is updated here. An empty
        // selection counts as the warning state, so the banner shows until a valid selection is
        // made.
        updateState(selector.getStructuredSelection().isEmpty());
        return parent;
    }

    private void onSelectionChanged(IStructuredSelection iStructuredSelection){
        // Any non-collection node in the selection, such as a database or connection, makes the
        // selection invalid.
        if(iStructuredSelection.toList().stream().anyMatch(n -> !(n instanceof CollectionNode))){
            updateState(true);
            return;
        }
        ArrayList<CollectionNode> list = new ArrayList<>(iStructuredSelection.toList());
        if (list.size() == 0) {
            updateState(true);
            return;
        }
        // The first collection fixes the connection and database, and every later one must match
        // both by identity. For example, two collections under the same database node pass, while
        // a third from another database shows the warning and disables Select.
        ConnectionNode connection = null;
        DatabaseNode node = null;
        for(CollectionNode collectionNode : list){
            if(connection == null && node == null) {
                connection = collectionNode.getConnectionNode();
                node = collectionNode.getDatabaseNode();
            }
            else {
                if(!(connection == collectionNode.getConnectionNode() && node == collectionNode.getDatabaseNode())){
                    updateState(true);
                    return;
                }
            }
        }
        updateState(false);
    }

    /**
     * Keeps the banner and Select in step: the banner is visible exactly when Select is disabled.
     */
    private void updateState(boolean hasWarning){
        if (warningLabel != null) {
            warningLabel.setVisible(hasWarning);
        }
        if (selectButton != null) {
            selectButton.setEnabled(!hasWarning);
        }
        // Re-lays out the shell so the banner's visibility change takes effect.
        getShell().layout(true, true);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        selectButton = createButton(parent, SELECT_ID, "Select", true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        // Mirrors the state at creation time, because updateState ran earlier, when selectButton
        // was still null.
        selectButton.setEnabled(!selector.getStructuredSelection().isEmpty());
    }

    @Override
    protected void buttonPressed(int buttonId) {
        switch(buttonId){
            case IDialogConstants.CANCEL_ID:
                setReturnCode(IDialogConstants.CANCEL_ID);
                close();
                break;
            case SELECT_ID:
                // Only nodes that are ConnectionNode2 and that ExportSources maps to a
                // CollectionRef are kept; anything else is silently dropped.
                for (Object object : selector.getStructuredSelection().toList()) {
                    if(object instanceof ConnectionNode2) {
                        SerializableExportSource serializablePlainConnection = ExportSources.forNode(object);
                        if (serializablePlainConnection instanceof CollectionRef) {
                            CollectionRef collectionRef = (CollectionRef) serializablePlainConnection;
                            selected.add(collectionRef);
                        }
                    }
                }
                setReturnCode(SELECT_ID);
                close();
                break;
            default:
                // Other ids, including OK, are logged and leave the dialog open.
                Logger.warn(String.format("unrecognized button id: %d", buttonId));
        }
    }

    public List getSelected(){
        return selected;
    }
}
