/*
 * Dialog that lets the user pick one collection: a connection selector at the top, and below it a
 * tree that showConnection fills from the chosen connection. When exactly one collection node is
 * selected, its database and collection names are stored and OK is enabled. Any other single
 * selection clears both names and disables OK. A double-click accepts only while OK is enabled.
 * After the dialog closes, callers read getConnection, getDatabaseName and getCollectionName.
 * reset empties the selector, the tree and the names.
 */
package t3.utils.export.importer;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.connman.Connection2;
import t3.utils.export.controls.CollectionTreeBuilder;
import t3.utils.export.controls.ConnectionSelector;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Dialog that allows a user to select a specific Collection
 */
public class CollectionSelectionDialog extends BaseDialog {

    private TreeViewer collectionTree;
    // final results
    private Connection2 connection;
    /**
     * This and collectionName stay null until a single collection node is selected, and go back to
     * null on any other single selection or on reset.
     */
    private String databaseName = null;
    private String collectionName = null;
    private ConnectionSelector connectionWidget;

    /**
     * The given connection may be null; if it is not, createDialogArea shows it right away and
     * loads its tree.
     */
    public CollectionSelectionDialog(Shell parent, Connection2 parentConnectionInfo) {
        super(parent);
        this.connection = parentConnectionInfo;
    }

    @Override
    public void create() {
        super.create();
        getShell().setText("Collection Selection");
        // Fixed window size in pixels, set after super.create() because the shell only exists once
        // that call has run.
        getShell().setSize(700, 550);
    }

    @Override
    protected Control createDialogArea(Composite area) {
        Composite master = (Composite) super.createDialogArea(area);
        master.setLayoutData(GridDataBuilder.create().align(SWT.FILL,SWT.FILL).grab(true, true).build());
        master.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).spacing(10, 10).build());
        Composite connectionRow = new Composite(master, SWT.NONE);
        connectionRow.setLayoutData(GridDataBuilder.create().align(SWT.FILL,SWT.FILL).grab(true, false).build());
        connectionRow.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).build());
        Label labelC = new Label(connectionRow, SWT.NONE);
        labelC.setText("Connection: ");
        // The selector is built through AppHolder with this dialog as owner and a
        // ConnectionSelectedAction bound to this dialog.
        connectionWidget = new AppHolder(this, connectionRow, new ConnectionSelectedAction(this), "Click here to connect to a server ...", IconFactory.getImage(IconName.Server));
        collectionTree = new CollectionTreeBuilder(master, false)
                .createTree();
        // OK is enabled only after a collection node was selected, so double-clicking a connection
        // or database node never closes the dialog.
        collectionTree.addDoubleClickListener(event -> {
            if (getButton(IDialogConstants.OK_ID).isEnabled()) {
                okPressed();
            }
        });
        collectionTree.addSelectionChangedListener(
                e -> {
                    IStructuredSelection selection = e.getStructuredSelection();
                    // Empty or multiple selections leave the stored names and the OK state as they
                    // were.
                    if (selection.size() == 1) {
                        Object selected = selection.
                                getFirstElement();
                        Button button = getButton(IDialogConstants.OK_ID);
                        if (selected instanceof CollectionNode) {
                            CollectionNode node = (CollectionNode) selected;
                            // Example: selecting collection 'orders' under database 'shop' stores
                            // databaseName 'shop' and collectionName 'orders' and enables OK.
                            databaseName = node.getDatabaseNode().getName();
                            collectionName = node.getName();
                            button.setEnabled(true);
                        } else {
                            databaseName = null;
                            collectionName = null;
                            button.setEnabled(false);
                        }
                    }
                }
        );
        if(this.connection != null) {
            showConnection(connection);
        }
        // Returns the parent passed in, not master; master is already one of its children.
        return area;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getDatabaseName() {
        return databaseName;
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite buttonBar) {
        super.createButtonsForButtonBar(buttonBar);
        // OK starts disabled, and only the tree selection listener enables it. JFace builds the
        // button bar after the dialog area, so this runs after createDialogArea.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

    /**
     * Replaces the chosen connection, shows it in the selector, sets the tree input to a
     * one-element list holding the connection's root node, and focuses the tree. It does not clear
     * the stored names or the OK state; reset does that.
     */
    final void showConnection(Connection2 connection) {
        this.connection = connection;
        connectionWidget.show(connection, null, null);

        ConnectionNode rootNode = ConnectionNode.of(connection);
        ArrayList<ConnectionNode> roots = new ArrayList<>();
        roots.add(rootNode);
        collectionTree.setInput(roots);
        collectionTree.getTree().setFocus();
    }

    /**
     * Clears the selector, the tree input and the chosen names, and disables OK. The connection
     * field is kept, so getConnection still returns the last connection shown. It needs the button
     * bar to exist, because getButton returns null before the buttons are created.
     */
    final void reset() {
        connectionWidget.clear();
        collectionTree.setInput(new ArrayList<>());
        databaseName = null;
        collectionName = null;
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }
}
