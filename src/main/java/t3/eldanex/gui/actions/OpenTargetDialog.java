/*
 * Lets the user pick a node in a connection tree as the place to reopen a saved item, the
 * OpenTarget passed in. Each single-item tree selection updates selectedNode, and canOpen checks
 * that node's kind against the target's runtime type to enable Open. Open, or an open event in the
 * tree, runs openSelection. It hands the target to one of four openers: a collection tab, a shell,
 * an aggregation editor or an SQL tab. Openers set the return code to a SavedQueriesTab ordinal
 * before closing; the constructor starts it at -1, which no ordinal equals.
 */
package t3.eldanex.gui.actions;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import eldanex.gui.CollectionTab;
import eldanex.gui.CollectionTree;
import eldanex.gui.CollectionViewTab;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.aggregation.AggregationHistoryItem;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.eldanex.gui.connections.tree.model.ContentProvider;
import t3.eldanex.gui.editor.ScriptEditor;
import t3.eldanex.gui.editor.ServerTarget;
import t3.eldanex.gui.sqltab.SqlBookmark;
import t3.eldanex.gui.sqltab.SqlTab;
import app.utils.Platform;
import app.utils.connman.Connection2;
import app.utils.connman.IndexSpec;
import t3.utils.connman.replica.ReplicaMember;
import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.tree.BucketNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.CollectionNode2;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.FunctionNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.NamedDataSource;
import t3.utils.tree.ReplicaNode;
import t3.utils.tree.TableDataSource;
import t3.utils.tree.ViewNode;
import t3.utils.collectionview.CollectionTarget;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.ItemHandler;

public class OpenTargetDialog extends BaseDialog {

    /**
     * Built in createDialogArea, so it is null until the dialog's contents exist; refresh depends
     * on that.
     */
    private CollectionTree connectionTree;
    /**
     * Source of the tree provider handed to CollectionTree when the tree is built.
     */
    private final ContentProvider contentProvider = new ContentProvider();
    /**
     * Captured once at construction; every opener asks this window to open the new tab or shell.
     */
    private final TabOpener appWindow = TabOpener.getCurrent();
    /**
     * The item being reopened; its runtime type decides which nodes are accepted, which prompt is
     * shown and which opener runs.
     */
    private OpenTarget target;
    private Label titleLabel;
    /**
     * Last single selected element if it is a ConnectionNode2, null if it is some other object; a
     * selection of zero or several items leaves it unchanged.
     */
    ConnectionNode2 selectedNode;

    public OpenTargetDialog(Shell shell, OpenTarget t) {
        super(shell, "OpenBookmarkDialog_", true);
        target = t;

        setDialogSize(650, 463);
        // -1 marks "nothing opened", since every SavedQueriesTab ordinal is 0 or more.
        setReturnCode(-1);
    }

    @Override
    public void create() {
        // JFace builds the dialog area inside create, so the tree must exist before refresh can
        // fill it.
        super.create();
        refresh();
    }

    /**
     * Zero-margin grid composite that fills horizontally without taking extra height; it is handed
     * to CollectionTree as its last argument.
     */
    private Composite createInnerComposite(Composite c) {
        Composite inner = new Composite(c, SWT.NONE);
        inner.setLayout(t3.utils.widgets.GridLayoutBuilder.create().margins(0, 0).build());
        inner.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        return inner;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite dialogArea = (Composite) super.createDialogArea(parent);

        dialogArea.setLayout(t3.utils.widgets.GridLayoutBuilder.create()
                .margins(0, 0)
                .spacing(0, 0)
                .build());

        // The second string becomes the description line under the title; the title itself is
        // replaced inside createHeader by a prompt chosen from the target type.
        createHeader(dialogArea, "Choose the source connection",
                String.format("Please select the target for the selected %s.",
                        target.getTypeName())
        );

        final Composite mainArea = new Composite(dialogArea, SWT.NONE);

        mainArea.setLayout(t3.utils.widgets.GridLayoutBuilder.create().spacing(5, 5).margins(10, 10).build());
        mainArea.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        // inner composite
        final Composite innerComposite0 = createInnerComposite(mainArea);
        // onSelectionChanged is the selection callback, so selectedNode and the Open button follow
        // the tree.
        connectionTree = new CollectionTree(mainArea, false, 12, this::onSelectionChanged,
                contentProvider.getTreeProvider(), innerComposite0);

        connectionTree.getViewer().addOpenListener((OpenEvent event) -> {
            IStructuredSelection selection = (IStructuredSelection) connectionTree.getViewer().getSelection();
            // Only a single node can be a target, so open events on multi-selections are ignored.
            if (selection.size() != 1) return;

            // The same check that enables Open, so opening an unsuitable node in the tree does
            // nothing instead of showing an error.
            if (canOpen()) {
                openSelection();
            }
        });

        return mainArea;
    }

    /**
     * Builds the title band: a title label and a description CLabel that takes the third argument
     * as its text. It returns the outer composite, which has a bottom margin separating it from
     * the tree.
     */
    protected Control createHeader(Composite composite, String title, String imageName) {
        final Composite titleComposite = new Composite(composite, SWT.NONE);
        titleComposite.setLayout(GridLayoutBuilder.create().numColumns(1).margins(0, 0).extendedMargins(0, 0, 0, 9).spacing(0, 0).build());
        titleComposite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        Composite textComposite = new Composite(titleComposite, SWT.NONE);
        textComposite.setLayout(GridLayoutBuilder.create().numColumns(1).extendedMargins(14, 14, 16, 15).spacing(0, 3).build());
        textComposite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        titleLabel = new Label(textComposite, SWT.LEFT);
        titleLabel.setFont(FontUtils.getFontForDisplay(FontKind.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        titleLabel.setText(title);
        titleLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        CLabel descriptionLabel = new CLabel(textComposite, SWT.NONE);
        descriptionLabel.setFont(FontUtils.getFontForDisplay(FontKind.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
        descriptionLabel.setText(imageName);
        descriptionLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        WidgetUtils.applyDefaultStyle(titleComposite);

        // Every branch sets the title, so the passed-in title never stays visible. ServerTarget is
        // tested first, and its prompt also offers servers because any selected node can host a
        // shell.
        if (target instanceof ServerTarget) {
            titleLabel.setText("Please select a server, database, collection, or view");

        } else if (target instanceof SqlBookmark) {
            titleLabel.setText("Please select a database, collection, or view");

        } else {
            titleLabel.setText("Please select a collection or view");
        }

        return titleComposite;
    }

    private void onSelectionChanged(IStructuredSelection selection) {
        // get selected node so it is easy-to-access
        if (selection.size() == 1) {
            // With one item selected, a non-ConnectionNode2 element clears selectedNode, so Open
            // is disabled.
            Object o = selection.iterator().next();

            selectedNode = (o instanceof ConnectionNode2) ? (ConnectionNode2) o : null;

            // Tree events can arrive while the dialog area is still being built, before JFace has
            // created the button bar, so the OK button may not exist yet.
            if (null != getButton(Dialog.OK)) {
                getButton(Dialog.OK).setEnabled(canOpen());
            }
        }

        // Runs for every selection change, including empty and multiple ones.
        updateDefaultButton();
    }

    /**
     * Matches target type to node kind: SqlBookmark accepts collection, table, view or database
     * nodes; ServerTarget accepts any node; CollectionTarget and AggregationHistoryItem accept
     * only collection or table nodes. Any other target type gives false. Example: a
     * CollectionTarget with a DatabaseNode selected gives false, so Open stays disabled.
     */
    private boolean canOpen() {
        boolean canOpen = false;

        if (target instanceof SqlBookmark) {
            canOpen = canOpenAsCollection();

        } else if (target instanceof ServerTarget) {
            canOpen = hasSelection();

        } else if (target instanceof CollectionTarget || target instanceof AggregationHistoryItem) {
            canOpen = isCollectionNode();
        }

        return canOpen;
    }

    /**
     * Broader than isCollectionNode: views and whole databases count too, because openSqlTab can
     * open a view on them.
     */
    private boolean canOpenAsCollection() {
        return null != selectedNode &&
                (selectedNode instanceof CollectionNode
                 ||
                 selectedNode instanceof TableDataSource
                 ||
                 selectedNode instanceof ViewNode
                 ||
                 selectedNode instanceof DatabaseNode) ;
    }

    private boolean hasSelection() {
        return null != selectedNode;
    }

    private boolean isCollectionNode() {
        // Only collection and table nodes have a named source to open a tab or editor on.
        return null != selectedNode && (selectedNode instanceof CollectionNode || selectedNode instanceof TableDataSource);
    }

    /**
     * Makes Enter trigger Open.
     */
    private void updateDefaultButton() {
        getShell().setDefaultButton(getButton(Dialog.OK));
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        // Window title names the kind of item, e.g. "Load " followed by getTypeName().
        newShell.setText(String.format("Load %s", target.getTypeName()));
    }

    /**
     * Open comes first on Windows and last elsewhere; it is the default button on both.
     * createDialogArea runs before this in JFace, so a selection made during tree creation can
     * already have set selectedNode.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        if (Platform.isWindows()) {
            createButton(parent, IDialogConstants.OK_ID, "&Open", true);
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
        }

        else {
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
            createButton(parent, IDialogConstants.OK_ID, "&Open", true);
        }

        // Without a node, Open starts disabled; onSelectionChanged enables it later.
        if (null == selectedNode) {
            getButton(IDialogConstants.OK_ID).setEnabled(false);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Replaces JFace's default handling, so OK never calls okPressed; openSelection decides
        // whether the dialog closes.
        switch(buttonId) {
            case IDialogConstants.OK_ID:
                openSelection();
                break;
            case IDialogConstants.CANCEL_ID:
                cancel();
                break;
            default:
                Logger.warn(String.format("unrecognized button id: %d", buttonId));
                break;
        }
    }

    /**
     * Shows one error per known target type, each naming the node kinds that type accepts. Other
     * target types get no message. The dialog stays open either way.
     */
    private void showOpenError() {
        if (target instanceof SqlBookmark) {
            Dialogs.showError(getShell(), String.format("Error opening %s", target.getTypeName()),
                    String.format("This %s cannot be opened on the selected target. Please select a database, collection, or view in the connection tree.", target.getTypeName()));
            return;
        }
        if (target instanceof ServerTarget) {
            Dialogs.showError(getShell(), String.format("Error opening %s", target.getTypeName()),
                    String.format("This %s cannot be opened on the selected target. Please select a server, database, collection, or view in the connection tree and try again.", target.getTypeName()));
            return;
        }
        if (target instanceof CollectionTarget) {
            Dialogs.showError(getShell(), String.format("Error opening %s", target.getTypeName()),
                    String.format("This %s cannot be opened on the selected target. Please select a collection or view in the connection tree and try again.", target.getTypeName()));
            return;
        }

        if (target instanceof AggregationHistoryItem) {
            Dialogs.showError(getShell(), String.format("Error opening %s", target.getTypeName()),
                    String.format("This %s cannot be opened on the selected target. Please select a collection or view in the connection tree and try again.", target.getTypeName()));
            return;
        }
    }

    /**
     * Re-checks the node against the target before opening, because this runs from the OK button
     * too, not just the guarded open listener. The order of tests decides which opener runs. A
     * missing or mismatched node only shows an error.
     */
    private void openSelection() {
        if (null != selectedNode) {
            if (target instanceof CollectionTarget && isCollectionNode()) {
                openCollectionTab();

            } else if (target instanceof ServerTarget && hasSelection()) {
                openIntelliShell();

            } else if (target instanceof AggregationHistoryItem && isCollectionNode()) {
                openAggregationEditor();

            } else if (target instanceof SqlBookmark && canOpenAsCollection()) {
                openSqlTab();

            } else {
                showOpenError();
            }
        } else {
            showOpenError();
        }
    }

    /**
     * Collection nodes open a collection view tab. Table nodes open a collection tab, using the
     * IndexSpec that their connection returns for database and table name. The query is then
     * applied to the new tab. An unavailable source or a null tab returns early without closing,
     * leaving the return code at -1.
     */
    private void openCollectionTab() {
        if (selectedNode == null) return;

        if (selectedNode instanceof CollectionNode) {
            CollectionNode collection = (CollectionNode) selectedNode;

            if (collection.isUnavailable()) return;

            CollectionViewTab tab = null;
            tab = appWindow.openCollectionViewTab(
                    collection.getConnection(),
                    collection.getDatabaseName(),
                    collection.getName()
            );

            if (tab == null) return;

            tab.applyQuery2(target, true);
        }

        if (selectedNode instanceof TableDataSource) {
            TableDataSource table = (TableDataSource) selectedNode;

            if (table.isUnavailable()) return;

            // Looked up per open from the connection, keyed by database and table name.
            IndexSpec indexSpec = table.getConnection().getIndexSpec(table.getDatabaseName(), table.getName());

            CollectionTab collectionTab = appWindow.openCollectionTab(
                    table.getConnection(),
                    table.getDatabaseName(),
                    indexSpec
            );

            if (collectionTab == null) return;

            collectionTab.applyQuery2(target, true);
        }

        // Reached only when neither early return fired. openSelection allows only collection or
        // table nodes here, so one of the two branches above has run.
        setReturnCode(SavedQueriesTab.COLLECTION_TAB.ordinal());
        close();
    }

    /**
     * Works out a connection and default database from the node kind, then launches a shell. Nodes
     * that belong to one database use its name. Connection and replica nodes use a database named
     * "test" if present, else the first listed, else null. Node kinds that match no branch also
     * leave the name null.
     */
    private void openIntelliShell() {
        if (selectedNode == null) return;

        Connection2 connection;
        String databaseName = null;
        ReplicaMember replica = null;

        connection = selectedNode.getConnection();

        if (selectedNode instanceof CollectionNode) {
            CollectionNode collection = (CollectionNode) selectedNode;
            databaseName = collection.getDatabaseName();

        } else if (selectedNode instanceof TableDataSource) {
            TableDataSource table = (TableDataSource) selectedNode;
            databaseName = table.getDatabaseName();

        } else if (selectedNode instanceof DatabaseNode) {
            databaseName = selectedNode.getName();

        } else if (selectedNode instanceof ConnectionNode) {
            ConnectionNode connectionNode = (ConnectionNode) selectedNode;

            // Example: with databases [a, test], "test" wins; with [a, b], "a" is used; with none,
            // databaseName stays null.
            if (null != connectionNode.findDatabase("test")) {
                databaseName = "test";

            } else if (!connectionNode.getDatabases().isEmpty()) {
                databaseName = connectionNode.getDatabases().get(0).getName();
            }

        } else if (selectedNode instanceof ReplicaNode) {
            // The replica member is kept so the shell can be tied to that member rather than the
            // whole connection.
            replica = ((ReplicaNode) selectedNode).getReplicaMember();

            Logger.debug("Opening IntelliShell to replica member {0}", replica);

            // need to get the grandparent node
            ConnectionNode connectionNode = (ConnectionNode) selectedNode.getParent().getParent();

            // The replica node's grandparent is cast to ConnectionNode; this assumes that tree
            // layout and throws ClassCastException if the grandparent is another kind.
            if (null != connectionNode.findDatabase("test")) {
                databaseName = "test";

            } else if (!connectionNode.getDatabases().isEmpty()) {
                databaseName = connectionNode.getDatabases().get(0).getName();
            }

        } else if (selectedNode instanceof ViewNode) {
            ViewNode view = (ViewNode) selectedNode;
            databaseName = view.getDatabaseName();

        } else if (selectedNode instanceof IndexNode) {
            IndexNode indexNode = (IndexNode) selectedNode;

            // An index node may lack a database node; the database name then stays null.
            if (indexNode.getDatabaseNode() != null) {
                databaseName = indexNode.getDatabaseNode().getName();
            }

        } else if (selectedNode instanceof ViewNode) {
            ViewNode viewNode = (ViewNode) selectedNode;
            databaseName = viewNode.getDatabaseName();

        } else if (selectedNode instanceof BucketNode) {
            databaseName = ((BucketNode) selectedNode).getDatabaseName();

        } else if (selectedNode instanceof CollectionNode2) {
            databaseName = ((CollectionNode2) selectedNode).getDatabaseName();

        } else if (selectedNode instanceof FunctionNode) {
            databaseName = ((FunctionNode) selectedNode).getDatabaseName();
        }

        // replica is assigned twice, so it is not effectively final; the lambda below needs this
        // final copy.
        ReplicaMember replicaCopy = replica;

        // The shell opens in the focused tab folder. A replica supplier is passed only when a
        // replica was chosen, and the colour is read from the node. The ComboField callback
        // applies the saved target to the field's handler once it is a ScriptEditor.
        appWindow.launchShell(
                appWindow.getTabGroup().getFocusedControl(),     // tab folder
                connection,      // connection
                databaseName,   // database name
                null,
                "",
                                // replica member
                (null != replicaCopy) ? (() -> replicaCopy) : null,
                                // connection node color
                selectedNode::getColor,
                                // open target handler
                (Consumer<ComboField>) field -> {
                    // Only ScriptEditor handlers accept a target; other handlers are left as they
                    // are.
                    ItemHandler handler = field.getHandler();

                    if (handler instanceof ScriptEditor) {
                        ScriptEditor scriptEditor = (ScriptEditor) handler;
                        scriptEditor.applyTarget(target, true);
                    }
                },
                                // throwable handler
                (Consumer<Exception>) e -> {},
                null,
                null
        );

        // Set and closed whatever launchShell produced, since its result is not checked.
        setReturnCode(SavedQueriesTab.INTELLI_SHELL.ordinal());
        close();
    }

    /**
     * Only collection or table nodes proceed. A null node gets an info message. Other node kinds,
     * or an unavailable source, return without closing, so the dialog stays open.
     */
    private void openAggregationEditor() {
        if (selectedNode == null) {
            Dialogs.showInfo(getShell(), "Aggregation query", "Please select a collection or view in the connection tree.");
            return;
        }

        if (selectedNode instanceof CollectionNode || selectedNode instanceof TableDataSource) {
            NamedDataSource source = (NamedDataSource) selectedNode;

            if (source.isUnavailable()) return;

            Connection2 connection = source.getConnection();
            AggregationComposite aggregationComposite = appWindow.openAggregationEditorDefault(
                    appWindow.getTabGroup().getFocusedControl(),
                    connection,
                    source.getDatabaseName(),
                    source.getName()
            );

            // The editor may fail to open; the return code is still set and the dialog still
            // closes.
            if (null != aggregationComposite) {
                aggregationComposite.restoreFromHistory(target, true);
            }

            setReturnCode(SavedQueriesTab.AGGREGATION_EDITOR.ordinal());
            close();
        }
    }

    /**
     * Collection and table nodes open a view named after the source. View and database nodes pass
     * null as the last argument, opening a view on the database. Any other node opens nothing.
     */
    private void openSqlTab() {
        if (selectedNode == null) return;

        SqlTab sqlTab = null;

        if (selectedNode instanceof CollectionNode || selectedNode instanceof TableDataSource) {
            NamedDataSource source = (NamedDataSource) selectedNode;

            // An unavailable source returns before close, unlike the other cases here.
            if (source.isUnavailable()) return;

            sqlTab = appWindow.openCollectionView(
                    appWindow.getTabGroup().getFocusedControl(),
                    source.getConnection(),
                    source.getDatabaseName(),
                    source.getName()
            );
        } else if (selectedNode instanceof ViewNode) {
            ViewNode viewNode = (ViewNode) selectedNode;

            sqlTab = appWindow.openCollectionView(
                appWindow.getTabGroup().getFocusedControl(),
                viewNode.getConnection(),
                viewNode.getDatabaseName(),
                null
            );
        } else if (selectedNode instanceof DatabaseNode) {
            DatabaseNode databaseNode = (DatabaseNode) selectedNode;

            sqlTab = appWindow.openCollectionView(
                    appWindow.getTabGroup().getFocusedControl(),
                    databaseNode.getConnection(),
                    databaseNode.getName(),
                    null
            );
        }

        // The bookmark is loaded and the SQL_TAB code set only if a tab opened. The dialog closes
        // regardless, so a failed open leaves the code at -1.
        if (null != sqlTab) {
            sqlTab.loadBookmark(target, true);

            setReturnCode(SavedQueriesTab.SQL_TAB.ordinal());
        }

        close();
    }

    /**
     * Closes without setting a return code, so it stays at -1 from the constructor.
     */
    private void cancel() {
        close();
    }

    /**
     * Public, but depends on createDialogArea having built connectionTree; create calls it after
     * that point.
     */
    public void refresh() {
        connectionTree.refreshTree();
    }
}
