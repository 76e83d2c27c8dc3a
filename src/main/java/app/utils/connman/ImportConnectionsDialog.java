/*
 * Modal dialog that gathers connections from the clipboard, from a chosen file or from those the
 * importer detected, lists them in a checkbox table, and adds the checked ones to the importer
 * under a chosen folder. Parsed connections go into importedConnections and importPairs, which
 * pair each connection with its folder path. refresh3 rebuilds the table from the parsed and
 * detected lists. On OK the folder is read from the combo, and folders are resolved or created
 * along each connection's path. Names are then made unique per parent, and folders are added
 * before connections. The loading flag keeps a file read and the final import from overlapping.
 */
package app.utils.connman;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.model.ItemRecord;
import t3.model.ParentReference;
import app.sharing.invite.ResourceAdapter;
import t3.veltavio.connection.SqlConnectionItem;
import app.utils.ClipboardUtils;
import app.utils.HistoryEntry;
import app.utils.NameUtils;
import t3.utils.connman.store.ConnectionTreeManager;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyBindings;
import t3.utils.keys.KeyListenerFactory;
import app.utils.uuid.AppSettings;
import t3.utils.settings.PolicySettings;
import t3.utils.widgets.FileContentChooser;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

public class ImportConnectionsDialog extends BaseDialog implements HistoryEntry {

    /**
     * Parses text, supplies folder options, detected connections and folder templates, and
     * receives the imported items through addItems.
     */
    protected ConnectionManagerBase<? extends CollectionNames, ?, ?> importer;

    /**
     * Set by importFromFile with compareAndSet and cleared when that read finishes or fails;
     * importSelected refuses to run while it is set.
     */
    protected AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Connections parsed in this dialog. The list keeps growing across clipboard and file imports,
     * and it also serves as the lock that serialises parsing.
     */
    protected final List importedConnections = new ArrayList();

    /**
     * Filled once in the constructor from the importer.
     */
    protected final List detectedConnections = new ArrayList();

    /**
     * Input of the table, replaced on each refresh3 with the parsed connections first and the
     * detected ones after.
     */
    protected List<CollectionNames> visibleConnections = new ArrayList<>();

    /**
     * Each parsed connection with its folder path. The table uses this list as its checked list,
     * and importSelected uses it to find paths; detected connections have no entry here.
     */
    private List<Pair<CollectionNames, ConnectionUri>> importPairs = new ArrayList<>();
    Label infoLabel;

    protected ConnectionCheckboxTable connectionTree;

    protected Label folderLabel;

    /**
     * Folder to import into. When it is null, resolveFolders places connections under the local
     * root id.
     */
    protected ItemRecord targetFolder;

    private Combo folderCombo;

    /**
     * Folder options taken once in the constructor. Combo indexes map directly onto this list, so
     * it must keep the same order as the combo items.
     */
    private final List parentFolders;

    public ImportConnectionsDialog(Shell shell, ConnectionManagerBase<? extends CollectionNames, ?, ?> connectionImporter, ItemRecord itemRecord) {
        super(shell);
        this.parentFolders = connectionImporter.getFolderOptions();
        setBlockOnOpen(true);
        setShellStyle(65648);
        setDialogTitle("Import Connections");
        this.importer = connectionImporter;
        this.targetFolder = itemRecord;
        // Detected connections are copied once, so later changes in the importer do not reach this
        // dialog.
        if (!connectionImporter.getDetectedConnections().isEmpty()) {
            this.detectedConnections.addAll(connectionImporter.getDetectedConnections());
        }
    }

    void updateTargetFolder() {
        this.targetFolder = getSelectedFolder(this.folderCombo);
    }

    @Override
    protected Control createDialogArea(Composite composite) {
        Composite composite2 = (Composite) super.createDialogArea(composite);
        // Two columns: the folder label and combo share the first row, and the toolbar, info label
        // and table each span both columns.
        composite2.setLayout(GridLayoutBuilder.create().numColumns(2).margins(10, 10).build());
        composite2.setLayoutData(AppHolder.dialogAreaData().build());
        this.folderLabel = new Label(composite2, 0);
        this.folderLabel.setLayoutData(GridDataBuilder.create().grab(false, false).span(1, 1).align(SWT.FILL, SWT.CENTER).build());
        AtomicBoolean folderReadOnly = new AtomicBoolean(false);
        this.folderCombo = new FolderSelector(composite2, folderReadOnly).createCombo();
        // folderReadOnly is shared with FolderSelector. Choosing a folder that is not writable
        // disables Import, and choosing a writable one enables it again. When no folder is
        // selected, the previous state stays. The disposed check covers events that arrive before
        // the button bar exists.
        this.folderCombo.addListener(SWT.Selection, event -> {
            ItemRecord selected = getSelectedFolder(folderCombo);
            if (null != selected) {
                folderReadOnly.set(!selected.isWritable());
            }
            Button button = getButton(IDialogConstants.OK_ID);
            if(!WidgetUtils.isDisposed(button)){
                button.setEnabled(!folderReadOnly.get());
            }
        });
        ToolBar toolBar = (ToolBar) WidgetFactory.TOOL_BAR.create(composite2);
        toolBar.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.END).span(2, 1).grab(false, false).build());
        this.infoLabel = new Label(composite2, 0);
        this.infoLabel.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).span(2, 1).build());
        this.infoLabel.setText("Please select connection settings to import:");
        ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
        toolItem.setText("Import from &Clipboard");
        toolItem.setImage(IconFactory.getImage(IconName.Paste));
        toolItem.addSelectionListener(new ImportFromClipboardListener(this));
        ToolItem toolItem2 = new ToolItem(toolBar, SWT.PUSH);
        toolItem2.setText("&Open Connection URI File");
        toolItem2.setImage(IconFactory.getImage(IconName.Open));
        toolItem2.addSelectionListener(new OpenUriFileListener(this));
        this.connectionTree = new ConnectionCheckboxTable(composite2, true);
        this.connectionTree.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, true).build());
        // The table and this dialog share the same importPairs list, so pairs added during a parse
        // are visible to the table.
        this.connectionTree.setCheckedList(this.importPairs);
        this.connectionTree.setNameMapper((Function<UUID, CollectionNames>) this.importer::findById);
        createColumns();
        createContextMenu();
        // space toggles the selected rows; the include and remove shortcuts check or uncheck them
        KeyBindings keyActions = new KeyBindings();
        keyActions.onKey(32).perform(this::toggleChecked);
        keyActions.on(ActionIdBinder.checkShortcut()).perform(() -> setChecked(true));
        keyActions.onCommand(CommandId.GENERAL_REMOVE_ITEM).perform(() -> {
            setChecked(false);
        });
        KeyListenerFactory.install(this.connectionTree.getTable(), keyActions);
        return composite2;
    }

    protected void createContextMenu() {
        Menu menu = new Menu(this.connectionTree.getTable());
        MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
        menuItem.setText("Include in import");
        menuItem.addSelectionListener(new ConnectionOpenAction(this));
        MenuItem menuItem2 = new MenuItem(menu, SWT.PUSH);
        menuItem2.setText("Exclude from import");
        menuItem2.addSelectionListener(new OwnerSelectionListener(this));
        this.connectionTree.getTable().setMenu(menu);
    }

    protected void createColumns() {
        TableColumn tableColumn = new TableColumn(this.connectionTree.getTable(), 0);
        tableColumn.setText("Source");
        ((TableColumnLayout) this.connectionTree.getTable().getParent().getLayout()).setColumnData(tableColumn, new ColumnWeightData(15));
        new TableViewerColumn(this.connectionTree.getViewer(), tableColumn).setLabelProvider(new SourceColumnLabelProvider(this));
    }

    private void updateInfoLabel() {
        // The text changes only when detected connections exist. detectedConnections is filled
        // only in the constructor, so the label never needs to change back. The deep layout lets
        // the longer text fit.
        if (!this.detectedConnections.isEmpty()) {
            this.infoLabel.setText("The following connection settings were found on your computer. Please select connection settings to import:");
            this.infoLabel.getParent().layout(true, true);
        }
    }

    @Override
    public void refresh3() {
        // refresh3 can run through syncExec after the dialog has closed, so a disposed shell ends
        // it before any widget is touched.
        if (WidgetUtils.isDisposed(getShell()))
            return;
        this.visibleConnections = new ArrayList<>();
        updateInfoLabel();
        this.folderLabel.setText("Import into folder: ");
        this.folderLabel.getParent().layout();
        selectFolder(this.folderCombo, this.targetFolder);
        this.visibleConnections.addAll(this.importedConnections);
        this.visibleConnections.addAll(this.detectedConnections);
        this.connectionTree.getViewer().setInput(this.visibleConnections);
        this.connectionTree.setCheckedList(this.importPairs);
        for (int i = 0; i < this.visibleConnections.size(); i++) {
            boolean checked;
            ConnectionProvider provider = this.visibleConnections.get(i).getAuthType();
            // A row starts checked when it has no provider, its provider's source name is empty,
            // or AppSettings reports that source as checked. For example, a parsed connection with
            // a null auth type is always checked.
            if (provider == null || provider.getSourceName().isEmpty() || AppSettings.getInstance().isImportSourceChecked(provider.getSourceName())) {
                checked = true;
            } else {
                checked = false;
            }
            this.connectionTree.setChecked(this.visibleConnections.get(i), checked);
        }
        this.connectionTree.getViewer().refresh();
        this.connectionTree.getTable().getParent().layout(true, true);
    }

    /**
     * For a file (source not null), loading is always cleared in finally, including for oversized
     * input and on exceptions; a clipboard import leaves it to the file import that set it.
     */
    protected void importConnectionString(String source, String text) {
        List<Pair<CollectionNames, ConnectionUri>> list;
        try {
            int skipped = 0;
            int found = 0;
            // connection strings longer than 1 MiB are rejected
            if (text.length() > 1048576) {
                WidgetUtils.runInUi(getParentShell(), (Runnable) () -> {
                    MessageDialog.openInformation(getParentShell(), "Import Connections", "The connection string is too long.");
                });
            } else {
                // Holding the importedConnections lock keeps two parses from interleaving their
                // additions to importedConnections and importPairs.
                synchronized (this.importedConnections) {
                    list = this.importer.parseUriList(text);
                    Collection parsedConnections = new ArrayList<>();
                    for (Pair<CollectionNames, ConnectionUri> pair : list) {
                        CollectionNames connection = pair.getKey();
                        // Pairs whose connection failed to parse add nothing. Only found decides
                        // the outcome: with three URIs of which one fails, found is 2 and both new
                        // rows are selected; with none parsed, the message is shown.
                        if (connection == null) {
                            skipped++;
                        } else {
                            NameUtils.prepare(connection);
                            parsedConnections.add(connection);
                            this.importedConnections.add(connection);
                            this.importPairs.add(pair);
                            found++;
                        }
                    }
                    if (found > 0) {
                        // syncExec waits for the refresh so the new rows exist before they are
                        // selected. Only the connections from this parse get selected, and none
                        // once the dialog has closed while the file was read.
                        Display.getDefault().syncExec(() -> {
                            refresh3();
                            if (WidgetUtils.isDisposed(getShell()))
                                return;
                            this.connectionTree.getTable().setFocus();
                            this.connectionTree.getViewer().setSelection(new StructuredSelection(parsedConnections.toArray()));
                        });
                    } else {
                        // asyncExec does not block the caller, and the message is dropped if the
                        // parent shell is gone by the time it runs.
                        Display.getDefault().asyncExec(() -> {
                            Shell parentShell = getParentShell();
                            if (parentShell != null && !parentShell.isDisposed()) {
                                MessageDialog.openInformation(parentShell, "Import Connections", "No connections found");
                            }
                        });
                    }
                }
            }
        } finally {
            if (source != null)
                this.loading.set(false);
        }
    }

    protected void importFromClipboard() {
        // A null clipboard gets a message. Any other text, even an empty string, is parsed and may
        // end in "No connections found". The null source leaves the loading flag untouched, so
        // clipboard imports are not blocked by a file read.
        String text = ClipboardUtils.getText();
        if (text == null) {
            Dialogs.showInfo(getShell(), "Import from Clipboard", "Clipboard is empty. Cannot import any connection from it.");
        } else {
            importConnectionString((String) null, text);
        }
    }

    protected void importFromFile() {
        // Only one file read may run at a time; a second request while one is in progress gets a
        // message. Either callback clears the flag, the error handler here and
        // importConnectionString through its finally block.
        if (this.loading.compareAndSet(false, true)) {
            if (new FileContentChooser(getShell(), "Import connections from file...").withFilters(AppHolder.uriFileFilters).open((Consumer<Exception>) exc -> {
                Logger.error(exc, "ImportDialog.fromFilePressed()");
                this.loading.set(false);
            }, (BiConsumer<String, String>) (source, text) -> {
                importConnectionString(source, text);
            }) == null) {
                // open returned null, so the flag is cleared here; otherwise the next file import
                // would be refused.
                this.loading.set(false);
            }
        } else {
            MessageDialog.openInformation(getShell(), "Import Connections", "Loading from file is still in progress");
        }
    }

    protected void setChecked(boolean z) {
        // Only selected rows change. Map.replace updates a connection only if it already has an
        // entry in the checked-states map, and otherwise leaves the map unchanged.
        for (TableItem tableItem : this.connectionTree.getTable().getSelection()) {
            tableItem.setChecked(z);
            this.connectionTree.getCheckedStates().replace((CollectionNames) tableItem.getData(), Boolean.valueOf(z));
        }
    }

    protected void toggleChecked() {
        for (TableItem tableItem : this.connectionTree.getTable().getSelection()) {
            tableItem.setChecked(!tableItem.getChecked());
            // The new state is read back from the item after it is flipped, so the map matches the
            // checkbox.
            this.connectionTree.getCheckedStates().replace((CollectionNames) tableItem.getData(), Boolean.valueOf(tableItem.getChecked()));
        }
    }

    protected void importSelected() {
        if (this.loading.get()) {
            MessageDialog.openInformation(getShell(), "Import Connections", "Loading from file is still in progress");
            return;
        }
        List<CollectionNames> selected = new ArrayList<>();
        // Takes every connection whose checked state is true, in the map's iteration order.
        for (CollectionNames connection : this.connectionTree.getCheckedStates().keySet()) {
            if (this.connectionTree.getCheckedStates().get(connection).booleanValue()) {
                selected.add(connection);
            }
        }
        if (selected.isEmpty()) {
            MessageDialog.openInformation(getShell(), "Import Connections", "No connections selected");
            return;
        }
        // Maps each parsed connection to its path. Detected connections have no pair here, so
        // resolveFolders gives them the default path.
        List newFolders = resolveFolders(this.targetFolder, selected, (Map) this.importPairs.stream().collect(Collectors.toMap(Pair::getKey, Pair::getValue)));
        // names are made unique among the existing connections of the same parent folder
        selected.stream().collect(Collectors.groupingBy(connection -> {
            // Optional wraps the parent id because groupingBy rejects null keys, and connections
            // without a parent must still be grouped.
            return Optional.ofNullable(connection.getParentId());
        })).forEach((optional, group) -> {
            List uniqueNames;
            // Matches existing items whose parent reference id equals this group's parent; items
            // without a parent reference never match.
            Predicate<ItemRecord> predicate = itemRecord -> {
                ParentReference parent = itemRecord.getParentReference();
                if (parent == null) {
                    return false;
                }
                String parentId = parent.getIdString();
                return Objects.equals(optional.orElse(null), parentId == null ? null : UUID.fromString(parentId));
            };
            // The first element decides which manager's existing items take part, so each group is
            // checked against one manager only.
            if (group.get(0) instanceof MongoConnectionInfo) {
                uniqueNames = NameUtils.makeUnique(group.stream().map(CollectionNames::getName).collect(Collectors.toList()), (List) ConnectionManager.getInstance().getItems().stream().filter(predicate).map(ResourceAdapter::getName).collect(Collectors.toList()));
            } else if (group.get(0) instanceof SqlConnectionItem) {
                uniqueNames = NameUtils.makeUnique(group.stream().map(CollectionNames::getName).collect(Collectors.toList()), (List) SqlConnectionHandler.getInstance().getItems().stream().filter(predicate).map(ResourceAdapter::getName).collect(Collectors.toList()));
            } else {
                uniqueNames = new ArrayList();
            }
            // Names are assigned by position, so makeUnique must return exactly one name per
            // input, in input order.
            for (int i = 0; i < group.size(); i++) {
                group.get(i).setName((String) uniqueNames.get(i));
            }
        });
        if (this.visibleConnections.isEmpty()) {
            MessageDialog.openInformation(getShell(), "Import Connections", "No connections to import");
            return;
        }
        // New folders are added before the connections whose parent ids point at them.
        this.importer.addItems(-1, newFolders);
        this.importer.addItems(-1, (List) selected);
        for (CollectionNames connection : selected) {
            // One audit entry per imported connection, each stamped with its own time, only when
            // the policy enables the audit log.
            if (PolicySettings.isAuditLogEnabled()) {
                ConfigurePage.recordAudit(ZonedDateTime.now(), "Connection Manager", connection.getName(), "Import", true);
            }
        }
        // The source name of every visible connection that has a provider is recorded, checked or
        // not, and the settings are saved. super.okPressed then closes the dialog, which calling
        // this class's okPressed again would not do.
        this.visibleConnections.stream().map(CollectionNames::getAuthType).filter(Objects::nonNull)
                .map(ConnectionProvider::getSourceName).forEach(AppSettings.getInstance()::addUncheckedImportSource);
        AppSettings.getInstance().save();
        super.okPressed();
    }

    /**
     * Sets each connection's parent and returns only the folders that must be created. Created
     * folders are appended to existingFolders, so later connections with the same path reuse them.
     * Example: A and B both with path ["Prod","EU"] and an existing "Prod". A creates "EU", B
     * finds both, both end up under "EU", and the result is ["EU"].
     */
    private List resolveFolders(ItemRecord folder, List connections, Map paths) {
        List newFolders = new ArrayList();
        List<CollectionNames> existingFolders = this.importer.getFolderModel().getFolders();
        Iterator it = connections.iterator();
        while (it.hasNext()) {
            CollectionNames connection = (CollectionNames) it.next();
            ConnectionUri path = (ConnectionUri) paths.getOrDefault(connection, ConnectionUri.defaultUri());
            UUID uuid = ConnectionTreeManager.getLocalUuid();
            if (folder != null) {
                uuid = folder.getId();
            }
            List<CollectionNames> pathItems = findPathItems(uuid, path, existingFolders);
            if (!pathItems.isEmpty()) {
                uuid = pathItems.get(pathItems.size() - 1).getId();
            }
            connection.setParentId(uuid);
            // Removing folders that already existed leaves only new ones; equality decides which
            // count as existing.
            pathItems.removeAll(existingFolders);
            newFolders.addAll(pathItems);
            existingFolders.addAll(pathItems);
        }
        return newFolders;
    }

    private List<CollectionNames> findPathItems(UUID uuid, ConnectionUri path, List<CollectionNames> folders) {
        // Walks the path segment by segment, matching names case-insensitively among the children
        // of the current folder and stopping at the first miss. Example: ["prod","eu","db"] with
        // only "Prod" present matches Prod and then creates "eu" under it and "db" under "eu". The
        // result lists matches before new folders, so its last item is the deepest one. An empty
        // path returns an empty list.
        UUID parentId = uuid;
        LinkedList<String> remaining = new LinkedList<>(path.getPath());
        List<CollectionNames> pathItems = new ArrayList<>();
        for (String name : path.getPath()) {
            UUID currentParentId = parentId;
            List<CollectionNames> children = folders.stream().filter(candidate -> {
                return Objects.equals(currentParentId, candidate.getParentId());
            }).collect(Collectors.toList());
            CollectionNames match = children.stream().filter(candidate -> {
                return name.equalsIgnoreCase(candidate.getName());
            }).findFirst().orElse(null);
            if (match == null) {
                break;
            }
            pathItems.add(match);
            // On a LinkedList<String>, remove(0) is the index overload, so it drops the head
            // segment just matched.
            remaining.remove(0);
            parentId = match.getId();
        }
        // Only the matched, already existing folders are registered with the folder model here.
        this.importer.getFolderModel().register(pathItems);
        pathItems.addAll(createFolders(remaining, parentId));
        return pathItems;
    }

    private List<CollectionNames> createFolders(List<String> names, UUID uuid) {
        UUID parentId = uuid;
        List<CollectionNames> folders = new ArrayList<>();
        // Each new folder comes from the importer's template and is marked as a group. It becomes
        // the parent of the next folder, using the id the template already carries, so the list
        // forms one chain.
        for (String name : names) {
            CollectionNames folder = this.importer.newConnectionTemplate();
            folder.setGroup(true);
            folder.setName(name);
            folder.setParentId(parentId);
            folders.add(folder);
            parentId = folder.getId();
        }
        return folders;
    }

    @Override
    protected void okPressed() {
        // The combo must be read first, because importSelected places connections using
        // targetFolder.
        updateTargetFolder();
        importSelected();
    }

    @Override
    protected void createButtonsForButtonBar(Composite composite) {
        createButton(composite, IDialogConstants.OK_ID, "Import", true);
        createButton(composite, IDialogConstants.CANCEL_ID, "Cancel", false);
        // Focus is set later, after the button bar is finished; the null check covers a dialog
        // that closed in the meantime.
        WidgetUtils.runLater(Display.getDefault(), () -> {
            if (getButton(IDialogConstants.OK_ID) != null)
                getButton(IDialogConstants.OK_ID).setFocus();
        });
    }

    @Override
    public List getFolders() {
        // Returns the snapshot taken in the constructor, not a fresh query to the importer.
        return this.parentFolders;
    }

    /**
     * Fills the combo with the names of the folders connections can be imported into and selects
     * the given one; none is selected when it is null or not among them.
     */
    private void selectFolder(Combo combo, ItemRecord folder) {
        List<ItemRecord> folders = (List<ItemRecord>) this.parentFolders;
        combo.setItems(folders.stream().map(ItemRecord::getName).toArray(String[]::new));
        int selected = -1;
        // When several folders share the id, the last one is selected.
        for (int i = 0; folder != null && i < folders.size(); i++) {
            if (Objects.equals(folders.get(i).getId(), folder.getId())) {
                selected = i;
            }
        }
        combo.select(selected);
    }

    /** The folder selected in the combo, or null. */
    private ItemRecord getSelectedFolder(Combo combo) {
        int idx = combo.getSelectionIndex();
        // The bounds check turns -1, meaning no selection, and any stale index into null.
        return idx >= 0 && idx < this.parentFolders.size() ? (ItemRecord) this.parentFolders.get(idx) : null;
    }
}
