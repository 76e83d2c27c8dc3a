package t3.eldanex.gui.actions;

import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import eldanex.gui.TabOpener;
import t3.eldanex.gui.bookmark.AlwaysShowAuthDbListener;
import t3.eldanex.gui.bookmark.BookmarkEntry;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.model.ItemRecord;
import app.sharing.invite.ResourceAdapter;
import app.sharing.BookmarkableItem;
import app.sharing.DataSourceNode;
import app.sharing.LocalNode;
import app.sharing.MenuBuilder;
import app.sharing.QueryNode;
import app.utils.FeatureFlags;
import app.utils.Platform;
import app.utils.QueryType;
import app.utils.TextUtils;
import app.utils.gui.PlaceholderTextField;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.queries.saved.dialogs.SaveTrigger;
import t3.utils.history.gui.ReadOnlySupport;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.history.gui.saved.api.SaveTarget;
import t3.utils.telemetry.Telemetry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Custom dialog implementation for the 'save item'. Includes a location selector as well as checkbox to control the
 * read/write status of the item.
 */
public class SaveQueryDialog extends BaseDialog implements SaveTarget {

    // The bookmark item on which the save action operations.
    private final OpenTarget queryHolder;


    // User input field where the user provides the name of the item to be saved
    private String name;

    // An existing item with the same name in the selected folder
    private ItemRecord existingItem;

    // Input field for the name of the item to be saved
    private PlaceholderTextField nameField;

    // User input DestinationFolder selected as part of the 'save results' flow.
    private UUID folderId;

    // Whether the saved item should be read-only
    private boolean readOnly;

    // Tree panel for showing the selectable folder locations.
    FolderTreePanel folderChooser;

    // Button for marking the folder as read-only when saved.
    private Button readOnlyButton;

    // Tool item for adding a new folder.
    private ToolItem addFolderItem;



    private ToolBar locationToolBar;
    private final SavedQueriesTab queryType;
    private final QueryType itemKind;

    private Point minimumSize;

    /**
     * Creates the dialog.
     */
    public SaveQueryDialog(Shell parent, final OpenTarget queryHolder, boolean prefill, SavedQueriesTab queryType) {

        // The name starts empty and is set from the holder only when prefill is requested, trimmed
        // and with null read as empty.
        super(parent, "SaveQueryDialog_", true);
        this.name = "";
        this.queryHolder = queryHolder;
        this.folderId = queryHolder.getParentId();
        this.queryType = queryType;

        if (prefill) {
            this.name = TextUtils.nullToEmpty(queryHolder.getName()).trim();
        }

        this.itemKind = SavedQueriesTab.getQueryType(queryType);

        // set the minimum size of the dialog.
        setMinimumSize(370, 489);
    }

    public static <T extends OpenTarget> boolean showSaveQuery(Shell currentWindow, T queryHolder, boolean prefill,
        SaveTrigger selected, SavedQueriesTab queryType, BiConsumer<? super T, Boolean> saveListener) {

        return showSaveQueryWithNotice(currentWindow, queryHolder, prefill, selected, queryType, saveListener, true);
    }

    /**
     * Returns true only after the item has been saved. On OK the holder's name and folder are
     * updated first, so they stay changed even if a later step fails.
     */
    public static <T extends OpenTarget> boolean showSaveQueryWithNotice(Shell currentWindow, T queryHolder, boolean prefill,
        SaveTrigger selected, SavedQueriesTab queryType, BiConsumer<? super T, Boolean> saveListener, boolean randomPopup) {

        final SaveQueryDialog dialog = new SaveQueryDialog(currentWindow, queryHolder, prefill, queryType);
        dialog.setBlockOnOpen(true);

        if (dialog.open() == Window.OK) {

            queryHolder.setName(dialog.getName());
            queryHolder.setParentId(dialog.getFolderId());
            queryHolder.markModified();

            boolean success = true;

            // first see if we're overwriting an existing item - if so, then delete the existing one
            if (dialog.getExistingItem() != null) {
                // When an item with the chosen name exists it is deleted before saving; if the
                // delete fails, nothing is saved and false is returned.
                success = BookmarkManager.deleteAll(List.of(dialog.getExistingItem()));
            }

            if (success) {
                success = BookmarkManager.placeOnTree(queryHolder, dialog.isReadOnly());

                if (!success) {
                    return false;
                }

                Telemetry.INSTANCE.logBookmarkAdded(queryType, selected);
                // The listener is told about the save only after it has succeeded.
                saveListener.accept(queryHolder, true);

                // The randomPopup flag only controls whether the success notice is shown.
                if (randomPopup) {
                    NotificationManager.INSTANCE.showNotice(currentWindow,
                        NotificationType.INFO, queryHolder.getLabel() + " has been successfully saved.");
                }
                return true;
            }
        }

        return false;
    }

    /** {@inheritDoc} */
    @Override public void create() {
        super.create();
        // Runs after super.create(), since the folder chooser and name field must exist before
        // updateControls can use them.
        updateControls();
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        final Composite container = (Composite) super.createDialogArea(parent);

        // Configure the main layout for the dialog area.
        container.setLayout(GridLayoutBuilder.fillDefaults().spacing(5, 5).margins(10, 10).build());
        container.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());

        // Let the return key traversal through when Ctrl isn't held.
        container.addTraverseListener(event -> {

            // Return is allowed to traverse, which activates the default Save button, unless Ctrl
            // is held.
            final int RETURN_KEY = 4;           // From SWT.TRAVERSE_RETURN

            if (RETURN_KEY == event.detail && 0 == (event.stateMask & SWT.CTRL)) {
                event.doit = true;
            }
        });

        // Place the name controls.
        createNameRow(container, name);

        // Add a spacer
        Label awkwardlyForcedSpace = new Label(container, SWT.HORIZONTAL);
        awkwardlyForcedSpace.setLayoutData(GridDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, false)
            .build());

        // Place the controls for controlling the folder location to save to.
        createLocationRow(container);

        // If we're in SHARING mode place the controls for marking the resource read-only.
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            createReadOnlyRow(container);
        }

        return container;
    }

    @Override
    public void createNameRow(Composite parent, String defaultName) {

        final Label nameLabel = new Label(parent, 1);
        nameLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).build());
        nameLabel.setText(String.format("%s name", itemKind.getTitle()));
        WidgetUtils.applyLabelStyle(nameLabel);

        // Name input field.
        nameField = new PlaceholderTextField(parent, defaultName);
        nameField.setLayoutData(GridDataBuilder.swtDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, false)
            .build());
        nameField.setText(defaultName);
        nameField.addChangeListener(() -> {
            // The name is trimmed on every edit, and Save is enabled only while it is not empty.
            name = nameField.getValue().orElse("").trim();

            if (name.isEmpty()) {
                getButton(IDialogConstants.OK_ID).setEnabled(false);
            } else {
                getButton(IDialogConstants.OK_ID).setEnabled(true);
            }
        });
    }

    private void createLocationRow(Composite parent) {

        // Destination Folder location input label
        final Label locationLabel = new Label(parent, SWT.NONE);
        locationLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).build());
        locationLabel.setText(String.format("%s location", itemKind.getTitle()));
        WidgetUtils.applyLabelStyle(locationLabel);

        final Composite locationPanel = new Composite(parent, SWT.NONE);
        locationPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        locationPanel.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).extendedMargins(0,0, 0, 0).spacing(SWT.DEFAULT, 0).build());

        // Tool bar for the action buttons
        locationToolBar = (ToolBar) WidgetFactory.TOOL_BAR.create(locationPanel);
        locationToolBar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        addFolderItem = new ToolItem(locationToolBar, SWT.PUSH);
        addFolderItem.setText("&Add new folder");
        addFolderItem.setImage(IconFactory.getImage(IconName.Add));
        addFolderItem.addSelectionListener(new NewFolderListener(this, parent));

        folderChooser = new FolderTreePanel(locationPanel, queryType);
        folderChooser.addChangeListener(this::onFolderSelected);
    }

    private void onFolderSelected(MenuBuilder node) {

        // Enable/disable the read-only change.
        if (WidgetUtils.isUsable(this.readOnlyButton)) {

            // Read-only can be chosen only for a selected folder that is not local.
            if (node == null) {
                // Disable when nothing is selected
                this.readOnlyButton.setEnabled(false);

            } else if (node.isLocal()) {
                this.readOnlyButton.setEnabled(false);

            } else {
                this.readOnlyButton.setEnabled(true);
            }
        }
    }

    /**
     * Creates a unique name for the selected item by appending a numeric suffix to the name until it no longer
     * duplicates any other named item.
     */
    final String makeUniqueName(UUID folderId, String name) {

        String newName = name.trim();

        OpenTarget item = BookmarkManager.localManager.findResourceByName(newName, folderId);
        String lastSearch = "";

        if (item != null) {

            int duplicates = 0;
            String candidate;

            do {
                candidate = newName + "(" + (++duplicates) + ")";
                item = BookmarkManager.localManager.findResourceByName(candidate, folderId);
            } while (item != null);

            newName = candidate;
        }

        return newName;
    }

    private void createReadOnlyRow(Composite parent) {
        final Label readOnlyLabel = new Label(parent, SWT.NONE);
        readOnlyLabel.setLayoutData(GridDataBuilder.swtDefaults()
            .align(SWT.LEFT, SWT.CENTER)
            .span(2, 1)
            .build());

        readOnlyLabel.setText("Read-only lock");

        FontRegistry registry = JFaceResources.getFontRegistry();
        Font newFont = registry.getBold(JFaceResources.DEFAULT_FONT);
        readOnlyLabel.setFont(newFont);

        final Composite rowPanel = new Composite(parent, SWT.NONE);
        rowPanel.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).numColumns(2).build());

        this.readOnlyButton = new Button(rowPanel, SWT.CHECK);

        this.readOnlyButton.setText(String.format("Make %s read-only", this.itemKind));

        // Help text explaining read-only locks
        String comment = String.format("%s saved in shared folders can be set as read-only so " +
            "that they can only be overwritten by the user who locked them (as long as they're " +
            "still an editor or manager) or a manager of the folder. Any user allowed to " +
            "overwrite a read-only %s will be prompted to confirm any changes before " +
            "overwriting.", this.itemKind.getPluralTitle(), this.itemKind);

        WidgetUtils.addHelpText(rowPanel, comment);
    }

    protected void updateControls() {

        // The holder's folder is revealed in the chooser, or the root when that folder id is not
        // found.
        if (queryHolder != null) {

            // First select the folder location of the item, falling back to the root

            BookmarkEntry bookmark = (BookmarkEntry) BookmarkManager.localManager.findResource(folderId);

            if (bookmark == null) {
                bookmark = BookmarkManager.getRoot();
            }

            this.folderChooser.revealQuery(bookmark, false);
        }

        if (!WidgetUtils.isNullOrDisposed(nameField)) {
            this.nameField.setText(TextUtils.nullToEmpty(this.name));
            this.nameField.setFocus();
        }
    }

    /**
     * Resolves the id of the folder that the selected tree node stands for.
     *
     * The user selection will be either the local node (mydata) or a folder...
     */
    final UUID resolveFolderId(MenuBuilder selectedItem) {

        String name = null;

        if (selectedItem instanceof BookmarkableItem) {

            BookmarkableItem item = (BookmarkableItem) selectedItem;

            if (item instanceof LocalNode) {
                name = AlwaysShowAuthDbListener.getInstance().getRoot().getId().toString();

            } else if (item instanceof DataSourceNode) {
                name = BookmarkManager.folderForEntry(((DataSourceNode) item).getEntry()).getId().toString();
            }

        } else if (selectedItem instanceof QueryNode) {

            QueryNode node = (QueryNode) selectedItem;
            ResourceAdapter item = node.getResource();

            if (item != null) {

                if (node.isEditable()) {
                    name = item.getDescriptor().getId();
                } else {
                    name = item.getDescriptor().getParentId();
                }
            }
        }

        return name == null ? null : UUID.fromString(name);
    }

    /**
     * Platform specific construction of the dialog buttons in the required layout.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        // On Windows Save comes before Cancel; on other platforms the order is reversed.
        if (Platform.isWindows()) {
            // On Windows this is the default orientation
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);

        } else {
            // Elsewhere this is reversed
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(String.format("Save %s", itemKind));
        if (minimumSize != null) {
            shell.setMinimumSize(minimumSize);
        }
    }

    private void setMinimumSize(int width, int height) {
        minimumSize = new Point(width, height);
    }

    /** {@inheritDoc} */
    @Override
    protected void okPressed() {

        final MenuBuilder folder = folderChooser.getSingleSelection();
        String question = "";

        if (folder == null) {
            Dialogs.showWarning(getShell(), "No Folder Selection",
                String.format("Please select a folder location to save %s.", itemKind));
            return;

        } else {
            // The id is resolved from the current selection; it can be null for node kinds that
            // are not handled.
            folderId = resolveFolderId(folderChooser.getSingleSelection());
        }

        existingItem = queryHolder.getBookmarkManager().findFolderByName(name, folderId);

        // Names longer than 125 characters after trimming are rejected with a warning and the
        // dialog stays open.
        if (name.trim().length() > 125) {

            Dialogs.showWarning(TabOpener.getCurrent().getShell(), String.format("%s name is too long", itemKind.value()),
                ReadOnlySupport.nameLengthMessage(itemKind.value()));
            return;
        }

        // If another item with this name exists in the folder, make sure it may be overwritten and confirm it.
        if (existingItem != null && !queryHolder.getId().toString().equals(existingItem.getDescriptor().getId())) {

            if (!ReadOnlySupport.canEditOrOwn(existingItem)) {
                Dialogs.showError(getShell(), "Name already in use",
                    String.format("A %s of this type named \"%s\" already exists and is set to read-only, so it can't be\n" +
                        "overwritten. Please choose a different name or folder.", itemKind, name));
                return;
            }

            question = String.format("A %s of this type named \"%s\" already exists. Do you want to overwrite it?",
                itemKind, name);

            if (!Dialogs.confirm(getShell(), "Name already in use", question)) {
                return;
            }
        }

        // Read-only is set only when the checkbox exists, is enabled and is ticked. The button is
        // absent when team sharing is off.
        this.readOnly = WidgetUtils.isUsable(this.readOnlyButton) && this.readOnlyButton.getEnabled() &&
            this.readOnlyButton.getSelection();

        super.okPressed();
    }

    /** {@inheritDoc} */
    @Override
    protected void cancelPressed() {
        super.cancelPressed();
    }

    @Override protected boolean isResizable() {
        return true;
    }

    @Override
    public OpenTarget getTarget() throws Exception {
        return null;
    }

    public String getName() {
        return name;
    }

    public UUID getFolderId() {
        return folderId;
    }

    public ItemRecord getExistingItem() {
        return existingItem;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
