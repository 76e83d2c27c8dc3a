/*
 * Shows a dialog for creating a saved query: the user types a name, picks a local folder and a
 * query type, and edits the query in the matching editor pane. The four panes sit in one
 * StackLayout, and the type combo swaps which one is on top. On Save, buildQuery asks the visible
 * pane for the name and target. A deferred step then checks the chosen folder for a same-named
 * item, may overwrite it after confirmation, and places the new entry on the tree before closing.
 * The Save button tracks a non-blank name and the sharing rule for the selected folder.
 */
package t3.eldanex.gui.actions;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.aggregation.AggregationHistoryItem;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.eldanex.gui.editor.ServerTarget;
import t3.eldanex.gui.sqltab.SqlBookmark;
import t3.model.ItemRecord;
import app.utils.FeatureFlags;
import app.utils.HistoryEntry;
import app.utils.Platform;
import t3.utils.collectionview.CollectionTarget;
import app.utils.connman.FolderSelector;
import app.utils.gui.AuthModeCombo;
import app.utils.gui.PlaceholderTextField;
import app.utils.gui.TextChangeListener2;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.history.gui.ReadOnlySupport;
import t3.utils.tabs.queries.common.panes.AggregationEditorPane;
import t3.utils.tabs.queries.common.panes.HistoryEditorPane;
import t3.utils.tabs.queries.common.panes.QueryDialogContract;
import t3.utils.tabs.queries.common.panes.QueryEditorPane;
import t3.utils.tabs.queries.common.panes.ScriptEditorPane;
import t3.utils.tabs.queries.common.panes.TextEditorPane;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class AddNewQueryDialog extends BaseDialog implements HistoryEntry, QueryDialogContract {

    private PlaceholderTextField nameField;
    private QueryEditorPane collectionPane;
    private QueryEditorPane scriptPane;
    private QueryEditorPane sqlPane;
    private QueryEditorPane aggregationPane;

    private Combo locationCombo;

    /**
     * Holds the query kind in use. Its "currentSelection" data key remembers the kind whose pane
     * is on top, so showTypePane can skip repeats.
     */
    AuthModeCombo typeSelector;

    /**
     * Parent of the four editor areas, laid out by a StackLayout so only the top area is visible.
     */
    Composite editorStack;

    Composite collectionArea;
    Composite scriptArea;
    Composite sqlArea;
    Composite aggregationArea;

    private final ItemRecord parentFolder;

    /**
     * Set by okPressed once buildQuery succeeds and read back through getResult. It stays null if
     * the user cancels or the query fails to build.
     */
    private OpenTarget result;

    /**
     * True when team sharing is on and the chosen folder is missing or not shared. The same flag
     * object is handed to FolderSelector, and while it is true Save stays disabled.
     */
    private final AtomicBoolean sharingRestricted = new AtomicBoolean(false);

    /**
     * Local folders read once when the dialog is built. Combo entries are filled from this list in
     * the same order, so a combo index doubles as a list index.
     */
    private final List items = BookmarkManager.localManager.listFolders();

    public AddNewQueryDialog(final Shell parentShell, ItemRecord parentFolder) {
        super(parentShell, "AddNewQueryDialog_", true);

        this.parentFolder = parentFolder;

        setDialogSize(600, 516);
    }

    @Override
    public void create() {
        super.create();

        // Runs after super.create so that both the location combo and the Save button exist.
        // selectFolder refills the combo and then sets the button state.
        selectFolder(locationCombo, parentFolder);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite container = (Composite) super.createDialogArea(parent);

        container.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(10, 10).spacing(10, 10).build());
        container.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        // Plain Return lets the traversal go ahead so it reaches the default Save button. When
        // Ctrl is held, the event is left untouched.
        container.addTraverseListener((TraverseEvent e) -> {
            if (SWT.TRAVERSE_RETURN == e.detail && 0 == (SWT.CTRL & e.stateMask)) {
                e.doit = true;
            }
        });

        createNameField(container, "New query");
        createLocationField(container);
        createTypeSelector(container);

        WidgetUtils.setSpacing(container, new Point(2, 1));

        editorStack = new Composite(container, SWT.NONE);
        editorStack.setLayoutData(GridDataBuilder.create().span(2, 1).grab(true, true).build());

        // Each area builds its own editor pane and stores it in the matching field, which
        // currentPane later returns.
        collectionArea = createCollectionArea(editorStack);
        sqlArea = createSqlArea(editorStack);
        aggregationArea = createAggregationArea(editorStack);
        scriptArea = createScriptArea(editorStack);
        StackLayout layout = new StackLayout();
        layout.topControl = collectionArea;
        editorStack.setLayout(layout);

        return container;
    }


    private Composite createCollectionArea(Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(t3.utils.widgets.GridLayoutBuilder.create().numColumns(2).margins(10, 10).build());
        area.setLayoutData(GridDataBuilder.create().hint(600, 400).grab(true, true).build());

        CollectionTarget item = new CollectionTarget("{}");
        collectionPane = new TextEditorPane(area, item);

        return area;
    }

    private Composite createSqlArea(Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(GridLayoutBuilder.create().numColumns(2).margins(10, 10).build());
        area.setLayoutData(GridDataBuilder.create().hint(600, 400).grab(true, true).build());

        SqlBookmark item = new SqlBookmark("", Instant.now());
        sqlPane = new HistoryEditorPane(area, item);

        return area;
    }

    private Composite createAggregationArea(Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(GridLayoutBuilder.create().numColumns(2).margins(10, 10).build());
        area.setLayoutData(GridDataBuilder.create().hint(600, 400).grab(true, true).build());

        // Seeds the pane with a starter aggregate call on a sample database and collection, with
        // an empty pipeline and disk use turned off.
        AggregationHistoryItem aggregation = new AggregationHistoryItem("db = db.getSiblingDB(\"testDb\");\ndb.getCollection(\"testColl\").aggregate(\n  [\n  \n  ],\n  {\n   \"allowDiskUse\" : false\n  }\n);\n", Instant.now());
        aggregationPane = new AggregationEditorPane(area, aggregation);

        return area;
    }

    private Composite createScriptArea(Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(GridLayoutBuilder.create().numColumns(2).margins(10, 10).build());
        area.setLayoutData(GridDataBuilder.create().hint(600, 400).grab(true, true).build());

        ServerTarget serverTarget = new ServerTarget("", Instant.now());
        scriptPane = new ScriptEditorPane(area, serverTarget);

        return area;
    }

    /**
     * Folder kinds never reach this switch because createTypeSelector filters them out of the
     * combo. editorStack.layout() is needed afterwards, since changing topControl alone does not
     * re-show the stack.
     */
    private void showTypePane(ActionKind selection) {
        StackLayout layout = (StackLayout)editorStack.getLayout();

        // Nothing to do when the selected type did not change
        if(selection == (ActionKind)typeSelector.getData("currentSelection")){
            return;
        }

        typeSelector.setData("currentSelection", selection);
        switch (selection){
            case COLLECTION -> {
                layout.topControl = collectionArea;
            }
            case SCRIPT -> {
                layout.topControl = scriptArea;
            }
            case SQL -> {
                layout.topControl = sqlArea;
            }
            case AGGREGATION -> {
                layout.topControl = aggregationArea;
            }
        }
        editorStack.layout();
    }

    /**
     * Maps the selected kind to its pane. It returns null once the selector has been disposed, so
     * callers need the dialog still open.
     */
    private QueryEditorPane currentPane(){
        QueryEditorPane pane = null;

        if (!WidgetUtils.isDisposed(typeSelector)) {
            ActionKind selection = typeSelector.getSelected();
            switch (selection) {
                case COLLECTION -> {
                    pane = collectionPane;
                }
                case SCRIPT -> {
                    pane = scriptPane;
                }
                case SQL -> {
                    pane = sqlPane;
                }
                case AGGREGATION -> {
                    pane = aggregationPane;
                }
            }
        }
        return pane;
    }

    @Override
    public OpenTarget buildQuery() throws Exception {
        String queryText = currentPane().readQuery(nameField);
        int maxLength = 125;
        if(queryText.length() > maxLength) {
            throw new GuiException(ReadOnlySupport.nameLengthMessage("query"));
        }

        OpenTarget entry = currentPane().createTarget();

        entry.setName(queryText.trim());
        ItemRecord folder = getSelectedFolder(locationCombo);
        entry.setParentId(folder == null ? null : folder.getId());

        return entry;
    }

    private void createTypeSelector(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText("Query type:");
        label.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, false).build());

        // Drops the three folder kinds, leaving collection, script, SQL and aggregation in enum
        // order.
        List<ActionKind> list = Arrays.stream(ActionKind.values()).filter(r -> {
                    return
                            !r.equals(ActionKind.FOLDER) &&
                            !r.equals(ActionKind.LOCAL_FOLDER) &&
                            !r.equals(ActionKind.SHARED_FOLDER);
                })
                .toList();

        typeSelector = new AuthModeCombo(parent, list, ActionKind.COLLECTION, ActionKind::getDescription);
        typeSelector.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        typeSelector.addChangeListener(this::showTypePane);

        // Seeding the key with the initial choice makes the first showTypePane call for that same
        // kind return early.
        typeSelector.setData("currentSelection", typeSelector.getSelected());
    }

    @Override
    public void createNameField(Composite container, String name) {
        final Label nameLabel = new Label(container, SWT.NONE);
        nameLabel.setText("Query name:");
        nameLabel.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, false).build());

        final Composite nameContainer = new Composite(container, SWT.NONE);
        nameContainer.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        // On macOS the name container gets small extra margins of 2 and 3 pixels; on other
        // platforms it gets none.
        int topHeightMargin = Platform.isMac() ? 3 : 0;
        int leftWidthMargin = Platform.isMac() ? 2 : 0;
        nameContainer.setLayout(t3.utils.widgets.GridLayoutBuilder.create().extendedMargins(leftWidthMargin, topHeightMargin, 0, 0).build());

        nameField = new PlaceholderTextField(nameContainer, name);
        nameField.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        // The listener is only added on the next line, so this initial text triggers no button
        // update. Save state is first computed by selectFolder from create.
        nameField.setText(name);
        nameField.addChangeListener((TextChangeListener2) this::updateOkButton);
    }

    private boolean isNameBlank() {
        return StringUtils.isBlank(nameField.getValue().orElse(""));
    }

    /**
     * Recomputes the sharing flag from the selected folder before enabling Save, so every name
     * edit and folder change refreshes both. With team sharing on and an unshared folder, Save
     * stays disabled even for a valid name.
     */
    private void updateOkButton() {
        ItemRecord folder = getSelectedFolder(locationCombo);
        sharingRestricted.set(FeatureFlags.TEAM_SHARING.isEnabled() && (Objects.isNull(folder) || !folder.isShared()));

        Button button = getButton(OK);
        if (!WidgetUtils.isDisposed(button)) {
            button.setEnabled(!sharingRestricted.get() && !isNameBlank());
        }
    }


    private void createLocationField(Composite container) {
        Label label = new Label(container, SWT.NONE);
        label.setText("Location:");
        label.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, false).build());

        // The selector gets the shared sharingRestricted flag, and each folder pick re-runs
        // updateOkButton to refresh it.
        FolderSelector folderSelector = new FolderSelector(container, sharingRestricted);
        locationCombo = folderSelector.createCombo();
        locationCombo.addListener(SWT.Selection, e -> updateOkButton());
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Save is the default button in both orders. Windows puts it first; other platforms put
        // Cancel first.
        if(Platform.isWindows()) {
            createButton(parent, OK, "&Save", true);
            createButton(parent, CANCEL, "&Cancel", false);
        } else {
            createButton(parent, CANCEL, "&Cancel", false);
            createButton(parent, OK, "&Save", true);
        }
    }

    public OpenTarget getResult() {
        return result;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Add new query");
    }

    @Override
    protected void okPressed() {

        final OpenTarget queryResult;

        try {
            queryResult = buildQuery();
        } catch (GuiException e) {
            Logger.error(e.getMessage(), e);
            Dialogs.showError(getShell(), "Query name is too long", e.getMessage());
            return;
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
            Dialogs.showError(getShell(), "Invalid Query Input", "The query contains error(s). Please review the query content.\n\n" + e.getMessage());
            return;
        }

        // result is assigned before the clash check, so it holds the entry even when that check
        // later stops the save.
        this.result = queryResult;

        WidgetUtils.runAsync(WidgetUtils.getDisplay(), () -> {

            final ItemRecord item = queryResult.getBookmarkManager().findFolderByName(queryResult.getName(), queryResult.getParentId());

            boolean okayToProceed = true;

            // Only an item with the same name and parent but another id counts as a clash. A match
            // whose id equals the new entry's needs no prompt.
            if (item != null && !queryResult.getId().toString().equals(item.getDescriptor().getIdString())) {

                if(!ReadOnlySupport.canEditOrOwn(item)) {

                    Dialogs.showError(this.getShell(), "Name already in use",
                            String.format("A %s of this type named \"%s\" already exists and is set to read-only, so it can't be\noverwritten. Please choose a different name or folder.",
                                    queryResult.getTypeName(), queryResult.getName()));

                    okayToProceed = false;
                }
                else if (!Dialogs.confirm(this.getShell(), "Name already in use",
                        String.format("A %s of this type named \"%s\" already exists. Do you want to overwrite it?",
                                queryResult.getTypeName(), queryResult.getName()), "Overwrite")) {
                    okayToProceed = false;
                }
                else {
                    // After confirmation the old item is deleted first, and the save goes on only
                    // if deleteAll reports success.
                    okayToProceed = BookmarkManager.deleteAll(List.of(item));
                }

            }

            if(!okayToProceed) return;

            // super.okPressed, which closes the dialog, runs only when placement succeeds.
            // Otherwise a warning is logged and the dialog stays open.
            if (BookmarkManager.placeOnTree(queryResult, false)) {
                super.okPressed();
            } else {
                Logger.warn("Failed to edit query " + queryResult.getName());
            }
        });
    }

    @Override
    public List getLocalFolders() {
        return items;
    }

    /** Fills the combo with the local folders and selects the given one, or the first. */
    private void selectFolder(Combo combo, ItemRecord folder) {
        // Clears whatever FolderSelector put in the combo and refills it from items, so combo
        // indices line up with list positions. indexOf gives -1 for a folder not in the list,
        // which Math.max turns into 0, and an empty list leaves nothing selected.
        combo.removeAll();
        for (Object item : items) {
            combo.add(((ItemRecord) item).getName());
        }
        if (!items.isEmpty()) {
            combo.select(Math.max(0, items.indexOf(folder)));
        }
        updateOkButton();
    }

    /** The folder selected in the combo, or null when none is. */
    private ItemRecord getSelectedFolder(Combo combo) {
        // A combo index of -1 (no selection) or one past the end of items yields null.
        int index = combo.getSelectionIndex();
        return index < 0 || index >= items.size() ? null : (ItemRecord) items.get(index);
    }
}
