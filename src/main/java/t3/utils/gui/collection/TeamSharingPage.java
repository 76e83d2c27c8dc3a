/*
 * Preference page that turns Team Sharing on or off and edits two email lists held on the server,
 * a block list and an allow list. buildControls lays out the page inside a vertical scroll area
 * and then calls loadSettings. loadSettings defers refreshTeamSharingState, which sets the
 * checkbox and warning banner from the license and app settings and then fetches both lists
 * asynchronously. Each list lives in a mutable field that its table viewer displays directly, next
 * to a saved copy of the last fetched contents, and a loaded flag per list gates editing.
 * applyChanges stores the checkbox setting and uploads each loaded list only when it differs from
 * its saved copy.
 */
package t3.utils.gui.collection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.FeatureFlags;
import app.utils.Platform;
import app.utils.docsview.ListTableViewer;
import app.utils.uuid.AppSettings;
import t3.utils.gui.theming.ThemeSettings;
import t3.common.license.account.LicenseInfo;
import t3.common.license.account.SharingPolicy;
import t3.common.license.account.VerificationStatus;
import t3.common.dialog.ServerSync;
import t3.common.license.client.NotLoggedInException;
import eldanex.gui.TabOpener;
import eldanex.mongodb.app.AppLauncher;
import t3.h.notification.ApiException;
import t3.h.notification.NotificationService;
import t3.h.notification.TeamSharingClient;
import t3.utils.telemetry.Telemetry;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.preferences.InfoLabel;
import t3.utils.gui.preferences.MessageLevel;
import t3.utils.gui.preferences.PreferencePageBase;
import t3.utils.gui.preferences.ValidationResult;

public class TeamSharingPage extends PreferencePageBase {
    private ScrolledComposite scrollArea;
    private LicenseInfo license;
    private Button enableButton;
    /**
     * Rows shown in the block list table; the viewer's input is this same list, so every edit must
     * be followed by a viewer refresh. While a fetch is pending or after it fails, it holds a
     * single status text instead of addresses.
     */
    private final List blockList = new ArrayList<>();
    /**
     * Block list as last fetched from the server; applyChanges compares the edited list against it
     * to decide whether an upload is needed.
     */
    private final List savedBlockList = new ArrayList<>();
    private final List allowList = new ArrayList<>();
    private final List savedAllowList = new ArrayList<>();
    ListTableViewer blockListViewer;
    ListTableViewer allowListViewer;
    /**
     * Becomes true only after a successful fetch. While false, the add, remove and text controls
     * stay disabled and applyChanges skips that list, so a status row is never uploaded.
     */
    boolean blockListLoaded = false;
    boolean allowListLoaded = false;
    private ToolItem addAllowItem;
    private ToolItem addBlockItem;
    private ToolItem removeBlockItem;
    private ToolItem removeAllowItem;
    private Text blockEmailText;
    private Text allowEmailText;
    private Label blockListLabel;
    private Label blockListDescription;
    private Label allowListLabel;
    private Label allowListDescription;
    private Label blockEmailLabel;
    private Label allowEmailLabel;
    private InfoLabel warningBanner;
    private Label enableDescription;
    /**
     * Single background thread, used only to delay the reload that follows the banner link.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public TeamSharingPage(Composite parent) {
        super(parent);
        // The license is cached here and re-read only after the banner link flow is confirmed;
        // canEdit and refreshTeamSharingState both use this cached value.
        this.license = SharingPolicy.getInstance().getLicenseInfo();
    }

    @Override
    protected void buildControls(Composite parent) {
        ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL);
        sc.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        this.scrollArea = sc;

        Composite content = new Composite(scrollArea, SWT.NONE);
        content.setLayout(GridLayoutBuilder.create().spacing(25, 0).extendedMargins(0, 0, 0, 10)
                .margins(SWT.DEFAULT, 10).build());
        content.setLayoutData(GridDataBuilder.create().fill(true, false).build());

        warningBanner = new InfoLabel(
                content,
                "",
                MessageLevel.WARNING);
        // The only banner message containing link markup is the unverified-email one. Confirming
        // re-reads the license and schedules a full reload one second later on the scheduler
        // thread.
        warningBanner.addLinkListener(SelectionListener.widgetSelectedAdapter(
                e -> {
                    if (ServerSync.confirmFeatureUse(parent.getShell(),
                            "Team Sharing",
                            "use Team Sharing",
                            "Team Sharing tab")) {
                        this.license = SharingPolicy.getInstance().getLicenseInfo();
                        // Reload the page state a second later
                        scheduler.schedule(() -> {
                            loadSettings();
                        }, 1, TimeUnit.SECONDS);
                    }
                }
        ));

        // These calls assign the widget fields that setControlsEnabled and loadLists touch, so
        // they must run before loadSettings below.
        buildEnableSection(content);
        buildBlockListSection(content);
        buildAllowListSection(content);

        sc.setContent(content);
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
        // The minimum height is the content's preferred height, so a vertical bar appears once the
        // page is shorter than its content.
        sc.setMinSize(content.getSize().x, content.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);

        loadSettings();

        // On Windows, with the theme's scrollbar sync setting on, scrolling the page also notifies
        // a TableHeaderRefresher built on this page.
        if (Platform.isWindows() && ThemeSettings.INSTANCE.isScrollbarSyncEnabled()) {
            ScrollBar sb = sc.getVerticalBar();
            if (sb != null) {
                sb.addSelectionListener(new TableHeaderRefresher(this));
            }
        }
    }

    private void buildEnableSection(Composite parent) {
        Composite section = new Composite(parent, SWT.NONE);
        section.setLayout(GridLayoutBuilder.create().spacing(5, 5).build());
        section.setLayoutData(
                GridDataBuilder.create().fill(true, false).span(2, 1).build());

        // The supplier creates the checkbox and hands add its text and control; the listener
        // registered next relies on enableButton having been assigned by then.
        add(() -> {
            enableButton = new Button(section, SWT.CHECK);
            String text = "Enable Team Sharing";
            enableButton.setText(text);
            return new Pair<>(text, enableButton);
        });
        // Each toggle re-evaluates all controls through setControlsEnabled, which consults
        // canEdit. If the box is now checked and the license allows editing, loadLists fetches any
        // list not yet loaded; otherwise loadLists returns at once.
        enableButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(
                e -> {
                    setControlsEnabled(true);

                    loadLists();
                }
        ));

        enableDescription = new Label(section, SWT.WRAP);
        enableDescription.setText("Enable or disable features like Shared Folders and Quick Share for this DataForge Studio install. Re-enabling this feature will let you jump back in where you left off.");
        enableDescription.setLayoutData(GridDataBuilder.create().fill(true, false).build());

        WidgetUtils.layoutSection(section);
    }

    private void buildBlockListSection(Composite parent) {
        Composite section = new Composite(parent, SWT.NONE);
        section.setLayout(GridLayoutBuilder.create().spacing(5, 5).build());
        section.setLayoutData(GridDataBuilder.create().fill(true, false).build());

        blockListLabel = new Label(section, SWT.NONE);
        blockListLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        blockListLabel.setText("Email address block list");
        add(() -> new Pair<>(blockListLabel.getText(), blockListLabel));

        blockListDescription = new Label(section, SWT.WRAP);
        blockListDescription.setText("Any Quick Share and Shared Folder invite being received from these addresses will be automatically ignored.");
        blockListDescription.setLayoutData(GridDataBuilder.create().fill(true, false).build());

        Composite enterEmailToAdd = new Composite(section, SWT.NONE);
        enterEmailToAdd.setLayout(GridLayoutBuilder.create().numColumns(3).extendedMargins(0, 5, 5, 5).margins(5, 5).build());
        enterEmailToAdd.setLayoutData(GridDataBuilder.create().fill(true, false).build());

        blockEmailLabel = new Label(enterEmailToAdd, SWT.NONE);
        blockEmailLabel.setText("Email:");

        // The add action built below reads and strips this text; pressing Return in the field and
        // clicking the Add item both run that action.
        blockEmailText = (Text) WidgetFactory.TEXT_FIELD.create(enterEmailToAdd);
        blockEmailText.setLayoutData(GridDataBuilder.create().fill(true, false).build());

        ToolBar toolbar = (ToolBar) WidgetFactory.TOOL_BAR.create(enterEmailToAdd);
        toolbar.setLayout(GridLayoutBuilder.create().build());
        toolbar.setLayoutData(GridDataBuilder.create().build());

        addBlockItem = new ToolItem(toolbar, SWT.PUSH);
        addBlockItem.setText("&Add email");
        addBlockItem.setImage(IconFactory.getImage(IconName.Add));
        // Both items start disabled; setControlsEnabled turns them on only once the block list has
        // loaded and the page is editable.
        addBlockItem.setEnabled(false);

        removeBlockItem = new ToolItem(toolbar, SWT.PUSH);
        removeBlockItem.setText("&Remove email");
        removeBlockItem.setImage(IconFactory.getImage(IconName.Remove));
        removeBlockItem.setEnabled(false);

        // The toolbar is registered under its items' texts joined with no separator, here the Add
        // and Remove labels run together.
        add(
                () -> new Pair<>(Arrays.stream(toolbar.getItems())
                        .map(Item::getText).collect(Collectors.joining()),
                        toolbar));

        Composite tableContainer = new Composite(section, SWT.NONE);
        // Preferred table height of 160 pixels; the width follows the section.
        tableContainer.setLayoutData(GridDataBuilder.create().fill(true, true)
                .hint(SWT.DEFAULT, 160).build());

        Table list = (Table) WidgetFactory.TABLE.create(tableContainer);
        TableColumn labelled = new TableColumn(list, SWT.NONE);
        labelled.setText("Blocked email addresses");
        labelled.setResizable(false);

        // A single column with weight 1 takes the full table width, and because it cannot be
        // resized it keeps that width.
        TableColumnLayout listCols = new TableColumnLayout();
        listCols.setColumnData(labelled, new ColumnWeightData(1));
        tableContainer.setLayout(listCols);

        blockListViewer = new ListTableViewer(list);
        new TableViewerColumn(blockListViewer, labelled)
                .setLabelProvider(new ColumnLabelProvider());
        blockListViewer.setContentProvider(new ArrayContentProvider());
        // The viewer shows the blockList field itself, so changes made to that list appear after a
        // refresh.
        blockListViewer.setInput(this.blockList);

        // The allow list is passed as the other list, so an address already on the allow list
        // cannot also be added here.
        Runnable onBlockListAdd = createAddAction(
                blockEmailText,
                blockList,
                allowList,
                parent,
                "block list",
                "allow list",
                blockListViewer);
        // On each selection change, Remove is enabled only if the checkbox is checked and enabled,
        // the list has loaded and at least one row is selected.
        bindEnabled(removeBlockItem, () -> blockListLoaded, blockListViewer);
        bindAdd(blockEmailText, addBlockItem, onBlockListAdd);
        bindRemove(removeBlockItem, blockListViewer, blockList);

        WidgetUtils.layoutSection(section);
    }

    private void buildAllowListSection(Composite parent) {
        Composite section = new Composite(parent, SWT.NONE);
        section.setLayout(GridLayoutBuilder.create().spacing(5, 5).build());
        section.setLayoutData(GridDataBuilder.create().fill(true, false).build());

        allowListLabel = new Label(section, SWT.NONE);
        allowListLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        allowListLabel.setText("Email address allow list");
        add(() -> new Pair<>(allowListLabel.getText(), allowListLabel));

        allowListDescription = new Label(section, SWT.WRAP);
        allowListDescription.setText("If the system recognizes your account as being targeted by a spam attack, you will still be able to receive Quick Share and Shared Folder invites from these email addresses.");
        allowListDescription.setLayoutData(GridDataBuilder.create().fill(true, false).build());

        Composite enterEmailToAdd = new Composite(section, SWT.NONE);
        enterEmailToAdd.setLayout(GridLayoutBuilder.create().numColumns(3).extendedMargins(0, 5, 5, 5).margins(5, 5).build());
        enterEmailToAdd.setLayoutData(GridDataBuilder.create().fill(true, false).build());

        allowEmailLabel = new Label(enterEmailToAdd, SWT.NONE);
        allowEmailLabel.setText("Email:");

        allowEmailText = (Text) WidgetFactory.TEXT_FIELD.create(enterEmailToAdd);
        allowEmailText.setLayoutData(GridDataBuilder.create().fill(true, false).build());

        ToolBar toolbar = (ToolBar) WidgetFactory.TOOL_BAR.create(enterEmailToAdd);
        toolbar.setLayout(GridLayoutBuilder.create().build());
        toolbar.setLayoutData(GridDataBuilder.create().build());

        addAllowItem = new ToolItem(toolbar, SWT.PUSH);
        addAllowItem.setText("&Add email");
        addAllowItem.setImage(IconFactory.getImage(IconName.Add));
        addAllowItem.setEnabled(false);

        removeAllowItem = new ToolItem(toolbar, SWT.PUSH);
        removeAllowItem.setText("&Remove email");
        removeAllowItem.setImage(IconFactory.getImage(IconName.Remove));
        removeAllowItem.setEnabled(false);

        add(
                () -> new Pair<>(Arrays.stream(toolbar.getItems())
                        .map(Item::getText).collect(Collectors.joining()),
                        toolbar));

        Composite tableContainer = new Composite(section, SWT.NONE);
        tableContainer.setLayoutData(GridDataBuilder.create().fill(true, true)
                .hint(SWT.DEFAULT, 160).build());

        Table list = (Table) WidgetFactory.TABLE.create(tableContainer);
        TableColumn labelled = new TableColumn(list, SWT.NONE);
        labelled.setText("Allowed email addresses");
        labelled.setResizable(false);

        TableColumnLayout listCols = new TableColumnLayout();
        listCols.setColumnData(labelled, new ColumnWeightData(1));
        tableContainer.setLayout(listCols);

        allowListViewer = new ListTableViewer(list);
        new TableViewerColumn(allowListViewer, labelled)
                .setLabelProvider(new ColumnLabelProvider());
        allowListViewer.setContentProvider(new ArrayContentProvider());
        allowListViewer.setInput(this.allowList);

        // Same wiring as the block list with the two lists swapped, so an address already on the
        // block list is refused here.
        Runnable onAllowListAdd = createAddAction(
                allowEmailText,
                allowList,
                blockList,
                parent,
                "allow list",
                "block list",
                allowListViewer);
        bindEnabled(removeAllowItem, () -> allowListLoaded, allowListViewer);
        bindAdd(allowEmailText, addAllowItem, onAllowListAdd);
        bindRemove(removeAllowItem, allowListViewer, allowList);
    }

    /**
     * Builds the action shared by the Add item and the Return key. Checks run in order: the
     * 100-entry cap, blank text, length over 255, a duplicate in the same list, then presence in
     * the other list. The first failing check shows a warning and changes nothing. On success the
     * address is appended, the viewer refreshed and the field cleared.
     */
    private static Runnable createAddAction(
            Text email,
            List listToAdd,
            List otherList,
            Composite parent,
            String listToAddName,
            String otherListName,
            ListTableViewer viewer) {
        return () -> {
            // The cap is checked before the text is read. For example, with 100 entries present,
            // even a valid new address is refused with the too-many warning.
            if (listToAdd.size() >= 100) {
                Dialogs.showWarning(parent.getShell(),
                        "Too many email addresses",
                        "Your " + listToAddName + " may only contain 100 email addresses. Consider using wildcards (*) instead.");
            } else {
                String toAdd = email.getText().strip();
                if (StringUtils.isBlank(toAdd)) {
                    Dialogs.showWarning(parent.getShell(),
                            "Empty email address",
                            "The email address must not be empty.");
                } else if (toAdd.length() > 255) {
                    Dialogs.showWarning(parent.getShell(),
                            "Email address too long",
                            "The email address must be no longer than 255 characters.");
                } else if (listToAdd.contains(toAdd)) {
                    Dialogs.showWarning(parent.getShell(),
                            "Email address already in list",
                            "Your " + listToAddName + " already contains the specific email address.");
                } else if (otherList.contains(toAdd)) {
                    Dialogs.showWarning(parent.getShell(),
                            "Email address already in " + otherListName,
                            "Your " + otherListName + " already contains the specific email address.");
                } else {
                    listToAdd.add(toAdd);
                    viewer.refresh();
                    email.setText("");
                }
            }
        };
    }

    /**
     * Reacts only to selection changes, while setControlsEnabled sets the same item whenever page
     * state changes. The supplier reads the loaded flag at event time, not when the listener is
     * bound.
     */
    private void bindEnabled(
            ToolItem item,
            Supplier<Boolean> listLoadedSupplier,
            ListTableViewer viewer) {
        viewer.addSelectionChangedListener(e -> {
            item.setEnabled(
                    enableButton.getSelection()
                    && enableButton.getEnabled()
                    && listLoadedSupplier.get()
                    && !viewer.getStructuredSelection().isEmpty());
        });
    }

    /**
     * removeAll drops every occurrence of each selected value; an empty selection leaves the list
     * and viewer untouched.
     */
    private static void bindRemove(
            ToolItem item,
            ListTableViewer viewer,
            List list) {
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(
                e -> {
                    IStructuredSelection selection = viewer.getStructuredSelection();
                    List selectedValues = selection.toList();
                    if (!selectedValues.isEmpty()) {
                        list.removeAll(selectedValues);
                        viewer.refresh();
                    }
                }
        ));
    }

    private static void bindAdd(
            Text email,
            ToolItem addItem,
            Runnable onAdd) {
        // Setting doit to false cancels the Return traversal, so pressing Return in the field only
        // runs the add and does not also trigger the shell's default button.
        email.addTraverseListener(
                e -> {
                    if (e.detail == SWT.TRAVERSE_RETURN) {
                        onAdd.run();
                        e.doit = false;
                    }
                }
        );
        addItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(
                e -> onAdd.run()
        ));
    }

    /**
     * Returns null when nothing failed. Otherwise it returns a ValidationResult carrying a title
     * and the message of the first failing upload. A block list failure returns before the allow
     * list is sent.
     */
    @Override
    protected ValidationResult applyChanges() {
        if (FeatureFlags.TEAM_SHARING.isEnabled(true)) {
            boolean enabled = enableButton.getSelection();
            // The setting is written only when it differs from the stored value; a change restarts
            // notifications, updates the sidebar and tabs, and logs telemetry.
            if (AppSettings.getInstance().isEnableTeamSharing() != enabled) {
                AppSettings.getInstance().setEnableTeamSharing(enabled);

                NotificationService.INSTANCE.restart(0);
                TabOpener.getCurrent().setSidebarVisible(FeatureFlags.TEAM_SHARING.isEnabled());
                TabOpener.getCurrent().applyTeamSharing(true);

                Telemetry.INSTANCE.logDisableTeamSharingFromPreference(!enabled);
            }
        }

        // Each list is uploaded only while editing is allowed, only after it has loaded, and only
        // if its contents differ from the saved copy ignoring order. For example, ["a","b"]
        // against a saved ["b","a"] sends nothing.
        if (FeatureFlags.TEAM_SHARING.isEnabled() && canEdit()) {
            if (blockListLoaded) {
                if (!CollectionUtils.isEqualCollection(blockList, savedBlockList)) {
                    AtomicReference<Throwable> error = new AtomicReference<>();

                    // Checked client exceptions are wrapped in RuntimeException so the lambda can
                    // throw them. exceptionally records the error and returns null, so join
                    // returns normally instead of throwing.
                    AppLauncher.runOnUiThread(() -> CompletableFuture
                            .runAsync(() -> {
                                try {
                                    TeamSharingClient.setBlockList(blockList);
                                } catch (IOException | NotLoggedInException | ApiException e) {
                                    throw new RuntimeException(e);
                                }
                            })
                            .exceptionally(e -> {
                                // Keep the original exception wrapped by the RuntimeException above
                                if (e instanceof CompletionException) {
                                    Throwable cause = ((CompletionException) e).getCause();
                                    if (cause instanceof RuntimeException) {
                                        // For example, an IOException from the client arrives as
                                        // CompletionException, then RuntimeException, then
                                        // IOException, and the IOException is stored; a
                                        // RuntimeException with no cause is stored itself.
                                        error.set(cause.getCause() != null ? cause.getCause() : cause);
                                    }
                                }

                                return null;
                            })
                            .join());

                    // Returning here means the allow list is not uploaded in this call.
                    if (error.get() != null) {
                        return new ValidationResult(
                                "Error setting block list",
                                error.get().getMessage(),
                                () -> {}
                        );
                    }
                }
            }

            // Same upload and error capture as the block list, sent through the spam exclusion
            // call.
            if (allowListLoaded) {
                if (!CollectionUtils.isEqualCollection(allowList, savedAllowList)) {
                    AtomicReference<Throwable> error = new AtomicReference<>();

                    AppLauncher.runOnUiThread(() -> CompletableFuture
                            .runAsync(() -> {
                                try {
                                    TeamSharingClient.setSpamExclusionList(allowList);
                                } catch (IOException | NotLoggedInException | ApiException e) {
                                    throw new RuntimeException(e);
                                }
                            })
                            .exceptionally(e -> {
                                // Keep the original exception wrapped by the RuntimeException above
                                if (e instanceof CompletionException) {
                                    Throwable cause = ((CompletionException) e).getCause();
                                    if (cause instanceof RuntimeException) {
                                        error.set(cause.getCause() != null ? cause.getCause() : cause);
                                    }
                                }

                                return null;
                            })
                            .join());

                    if (error.get() != null) {
                        return new ValidationResult(
                                "Error setting allow list",
                                error.get().getMessage(),
                                () -> {}
                        );
                    }
                }
            }
        }

        // Reached only when no list upload recorded an error.
        return null;
    }

    @Override
    protected void loadSettings() {
        // Deferred through runLater, and always passes true, so every load also refetches both
        // lists.
        WidgetUtils.runLater(() -> refreshTeamSharingState(true));
    }

    /**
     * Disables the checkbox when the edition lacks the feature, no license is cached, or sharing
     * is off for the license. editable becomes false in those cases but stays true for an
     * unverified email, where canEdit still blocks list editing. When loadLists is false, the
     * current list contents and loaded flags are kept.
     */
    protected void refreshTeamSharingState(boolean loadLists) {
        boolean editable = true;

        // When this feature flag check fails, the checkbox and banner are left as they are and
        // editable stays true.
        if (FeatureFlags.TEAM_SHARING.isEnabled(true)) {
            enableButton.setSelection(AppSettings.getInstance().isEnableTeamSharing());

            if (!AppInfo.hasFeature(EditionFeature.TEAM_SHARING)
                    || license == null
                    || !license.isSharingEnabled()) {
                enableButton.setEnabled(false);
            }

            if (license == null || !AppInfo.hasFeature(EditionFeature.TEAM_SHARING)) {
                warningBanner.setMessage("Team Sharing is currently only available to users of account-based licenses. "
                        + "Please sign in to a DataForge Account which has a license associated with it.");
                warningBanner.showBanner();
                editable = false;
            } else {
                if (!license.isSharingEnabled()) {
                    warningBanner.setMessage("The license administrator has disabled Team Sharing for the entire license.");
                    warningBanner.showBanner();
                    editable = false;
                } else if (license.getVerificationStatus() != VerificationStatus.VERIFIED) {
                    warningBanner.setMessage("You haven't verified your email: until then, you can neither " +
                            "join or create a shared folder nor accept or send Quick Share requests. " +
                            "<a>Verify your email now</a>.");
                    warningBanner.showBanner();
                } else {
                    warningBanner.hideBanner();
                }
            }
        }

        // This also sets the checkbox's enabled state. In every case that disabled the checkbox
        // above, editable is already false, so it stays disabled.
        setControlsEnabled(editable);

        if (!loadLists) {
            return;
        }

        // Clearing both flags makes loadLists fetch fresh copies, replacing any unsaved edits in
        // the tables.
        blockListLoaded = false;
        allowListLoaded = false;
        loadLists();
    }

    /**
     * Does nothing unless canEdit. Only lists not yet loaded are fetched. Each list first shows a
     * status text, which stays there if the fetch returns null. The callback fills the list and
     * refreshes the viewer on the UI thread through runInUi.
     */
    private void loadLists() {
        if (!canEdit()) {
            return;
        }

        if (!blockListLoaded) {
            blockList.clear();
            // The flag is still false here, so the placeholder row can be neither edited nor
            // uploaded.
            blockList.add("Loading...");
            blockListViewer.refresh();

            CompletableFuture
                    .supplyAsync(TeamSharingClient::getBlockList)
                    .thenAccept(list -> WidgetUtils.runInUi(blockListViewer, () -> {
                        if (list == null) {
                            blockList.clear();
                            blockList.add("Could not load block list.");
                        } else {
                            blockList.clear();
                            blockList.addAll(list);

                            // The saved copy comes from the same fetched list, so applyChanges
                            // sees no difference until the user edits.
                            savedBlockList.clear();
                            savedBlockList.addAll(list);

                            blockListLoaded = true;
                        }

                        blockListViewer.refresh();
                        // Re-run so the add, remove and text controls pick up the loaded flag that
                        // may now be true.
                        setControlsEnabled(true);
                    }));
        }

        // Fetched independently of the block list; the two callbacks may finish in either order.
        if (!allowListLoaded) {
            allowList.clear();
            allowList.add("Loading...");
            allowListViewer.refresh();

            CompletableFuture
                    .supplyAsync(TeamSharingClient::getSpamExclusionList)
                    .thenAccept(list -> WidgetUtils.runInUi(allowListViewer, () -> {
                        if (list == null) {
                            allowList.clear();
                            allowList.add("Could not load allow list.");
                        } else {
                            allowList.clear();
                            allowList.addAll(list);

                            savedAllowList.clear();
                            savedAllowList.addAll(list);

                            allowListLoaded = true;
                        }

                        allowListViewer.refresh();
                        setControlsEnabled(true);
                    }));
        }
    }

    /**
     * Requires a cached license with sharing on and a verified email, plus a checkbox that is both
     * checked and enabled. Because it reads the checkbox's enabled state, a prior
     * setControlsEnabled(false) makes it false.
     */
    private boolean canEdit() {
        return (license != null)
                && (license.isSharingEnabled())
                && (license.getVerificationStatus() == VerificationStatus.VERIFIED)
                && enableButton.getSelection()
                && enableButton.getEnabled();
    }

    private void setControlsEnabled(boolean enabled) {
        enableButton.setEnabled(enabled);
        enableDescription.setEnabled(enabled);

        // Computed after the checkbox's enabled state is set above, so disabling the page also
        // makes every list control read-only.
        boolean editable = canEdit();
        blockListViewer.getTable().setEnabled(editable);
        allowListViewer.getTable().setEnabled(editable);
        // Add, Remove and the text fields also wait for their own list's loaded flag, while the
        // tables and labels follow editable alone.
        addBlockItem.setEnabled(editable && blockListLoaded);
        removeBlockItem.setEnabled(editable && blockListLoaded);
        addAllowItem.setEnabled(editable && allowListLoaded);
        removeAllowItem.setEnabled(editable && allowListLoaded);
        blockEmailText.setEnabled(editable && blockListLoaded);
        allowEmailText.setEnabled(editable && allowListLoaded);
        blockListLabel.setEnabled(editable);
        blockListDescription.setEnabled(editable);
        blockEmailLabel.setEnabled(editable);
        allowListLabel.setEnabled(editable);
        allowListDescription.setEnabled(editable);
        allowEmailLabel.setEnabled(editable);
    }

    @Override
    public void restoreDefaults() {
        // Re-applies the license and settings state to the controls but keeps the current list
        // contents and loaded flags.
        refreshTeamSharingState(false);
    }
}
