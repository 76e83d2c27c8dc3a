/*
 * Side pane listing team-sharing resources in a TeamSharingPanel tree, with toolbar buttons to add
 * a folder, manage access, refresh and open help. A StackLayout switches the host between a
 * spinner status view and the tree. refresh() shows the spinner and starts server or local
 * reloads, and a background thread switches back to the tree after at least one second. The tree's
 * root model notifies treeListener, and a (null, null) notification updates the timestamp in the
 * refresh tooltip. Visibility and sash weights are saved to AppSettings on every change.
 */
package t3.eldanex.gui.panes;

import java.time.Instant;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.TabOpener;
import t3.h.cache.SharedFolderCache;
import app.sharing.invite.InvitationNotifier;
import app.sharing.DataSourceNode;
import app.sharing.TeamSharingPanel;
import app.sharing.TreeModel;
import app.utils.BackgroundTask;
import app.utils.FeatureFlags;
import t3.utils.dates.DateFormatter;
import app.utils.uuid.AppSettings;
import app.utils.gui.Spinner;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerIcon;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.ThemeColors;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class MyResourcesPane extends AbstractPane {

    /**
     * Key under which this pane's sash weights are stored in and read from AppSettings.
     */
    private final String sizeKey = "myResourcesPaneSize";

    /**
     * Created in initialize(), so it is null before that; getModel, registerListener and
     * updateAccessButton all check for this.
     */
    TeamSharingPanel tree;

    /**
     * Time of the last refresh, formatted into refreshTooltip by onServerNotification.
     */
    protected Instant lastUpdated = Instant.now();
    protected String refreshTooltip = "";

    protected ToolItem refreshItem;
    protected ToolItem manageItem;
    private Spinner spinner;
    private Composite statusPane;

    /**
     * Held in one field so that registration and removal on dispose pass the same object to the
     * model.
     */
    final BiConsumer treeListener = (BiConsumer<DataSourceNode, String>) this::onServerNotification;

    public MyResourcesPane(Composite parent, int style, TabOpener owner) {
        super(parent, style, owner);
        // Registration only happens if getModel() already returns a model at this point; otherwise
        // nothing is registered here.
        registerListener();
    }

    @Override
    public String getTitle() {
        return "My resources";
    }

    @Override
    public void createToolItems() {
        ToolItem addItem = new ToolItem(toolBar, SWT.PUSH);
        addItem.setToolTipText("Add a new shared folder");
        addItem.setImage(IconFactory.getImage(IconName.TeamSharingAddFolder));
        addItem.addSelectionListener(new AddSharedFolderListener(this));
        addSpacer();

        manageItem = new ToolItem(toolBar, SWT.PUSH);
        manageItem.setToolTipText("Manage members rights for the folder");
        manageItem.setImage(IconFactory.getImage(IconName.ManageAccessFolder));
        manageItem.addSelectionListener(new ManageAccessListener(this));
        // Stays disabled until updateAccessButton sees a selected folder.
        manageItem.setEnabled(false);
        addSpacer();

        refreshItem = new ToolItem(toolBar, SWT.PUSH);
        // refreshTooltip is still empty here; onServerNotification fills it in after the first
        // refresh.
        refreshItem.setToolTipText(refreshTooltip);
        refreshItem.setImage(IconFactory.getImage(IconName.Refresh));
        refreshItem.addSelectionListener(new RefreshResourcesListener2(this));
        addSpacer();

        ToolItem helpItem = new ToolItem(toolBar, SWT.PUSH);
        helpItem.setToolTipText("New to Team Sharing? Click here to view the tutorial.");
        helpItem.setImage(IconFactory.getImage(IconName.Help));
        helpItem.addSelectionListener(new AlwaysShowAuthDbListener(this));
    }

    /**
     * Only the (null, null) pair, which refresh() sends, changes anything; other notifications are
     * ignored. The tooltip update goes through runIfAlive on refreshItem and applies only while
     * team sharing is enabled, stamping lastUpdated with the current time.
     */
    private void onServerNotification(DataSourceNode node, String link) {
        if (node == null && link == null) {
            WidgetUtils.runIfAlive(refreshItem, () -> {
                if (FeatureFlags.TEAM_SHARING.isEnabled()) {
                    if (lastUpdated != null) {
                        lastUpdated = Instant.now();
                        refreshTooltip = "Refresh the My Resources pane\nLast updated: ";
                        refreshTooltip += DateFormatter.format(lastUpdated);
                    }
                    refreshItem.setToolTipText(refreshTooltip);
                    Logger.debug("Server refreshed from the notification server.");
                }
            });
        }
    }

    final void refresh(){
        // Display.getCurrent() is null off the UI thread, so refresh must be called on the SWT
        // thread; the captured display later brings the final step back to it.
        final Display current = Display.getCurrent();
        // The spinner view is shown at once, before any slow work starts.
        stackLayout.topControl = statusPane;
        getViewArea().layout(true, true);
        spinner.start();

        long startTime = System.currentTimeMillis();

        // With team sharing on, invitations and quick shares are requested, the folder cache is
        // marked outdated and refetched on a pool thread that is not awaited; otherwise only the
        // local tree is refreshed.
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            InvitationNotifier.INSTANCE.retrieveInvitationsAndNotify();
            InvitationNotifier.INSTANCE.retrieveQuickSharesAndNotify();
            SharedFolderCache.INSTANCE.setCacheOutdated();
            CompletableFuture.runAsync(SharedFolderCache.INSTANCE::getSharedFolders);
        } else {
            tree.refreshLocal();
        }
        // The tooltip timestamp is updated right away, not when the asynchronous fetch finishes.
        onServerNotification(null, null);

        // Keeps the spinner up for at least one second: if the steps above took 300 ms, the thread
        // sleeps 700 ms before hiding it; at 1000 ms or more it hides at once.
        new BackgroundTask(() -> {
            long remaining = System.currentTimeMillis() - startTime;
            if (remaining < 1000) {
                try {
                    Thread.sleep(1000 - remaining);
                } catch (InterruptedException ignore) {
                    Logger.debug("refresh animation interrupted in My resource tree.");
                }
            }

            // If the display was disposed in the meantime, the UI update is skipped; otherwise
            // stopping the spinner and switching back to the tree run on the UI thread.
            if(!current.isDisposed()) {
                current.asyncExec(() -> {
                    spinner.stop();
                    showStatusPane(false);
                });
            }
        }, "refresh resource pane thread")
                .start();
    }

    /**
     * The dispose listener removes treeListener again when the tree goes away, but it is attached
     * only if the tree already exists when this runs.
     */
    public void registerListener() {
        if (getModel() != null) {
            getModel().addListener(treeListener);
            if (tree != null) {
                tree.addDisposeListener(e -> {
                    if (getModel() != null) {
                        getModel().removeListener(treeListener);
                    }
                });
            }
        }
    }

    @Override
    public void initialize() {
        // The stack layout lets statusPane and tree share the host, with topControl choosing the
        // visible one; both must exist before showStatusPane(false) selects the tree.
        stackLayout = new StackLayout();
        if (getHost() != null) {
            getHost().setLayout(stackLayout);
        }

        createStatusPane(getHost());
        createResourceTree(getHost());
        showStatusPane(false);
    }

    /**
     * Callback given to TeamSharingPanel. Manage is enabled only with a selected folder; the
     * tooltip reads "Manage" for admins or when nothing is selected, and "View" otherwise.
     */
    public void updateAccessButton() {
        if (tree != null) {
            final DataSourceNode selectedFolder = tree.getSelectedFolder();
            manageItem.setEnabled(selectedFolder != null);
            manageItem.setToolTipText((selectedFolder == null || selectedFolder.isAdmin() ? "Manage members rights for the folder" : "View members rights for the folder"));
        }
    }

    /**
     * Builds the loading view: the spinner above a wrapping message, centred vertically in the
     * host.
     */
    private void createStatusPane(Composite content) {
        statusPane = new Composite(content, SWT.NONE);
        statusPane.setLayout(GridLayoutBuilder.create().build());
        statusPane.setLayoutData(GridDataBuilder.create().grab(true, true).hint(SWT.FILL, SWT.FILL).build());

        Composite container = new Composite(statusPane, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 8).build());
        container.setLayoutData(GridDataBuilder.create().grab(true, true).hint(SWT.FILL, SWT.CENTER).build());

        Composite spinnerWrapper = new Composite(container, SWT.NONE);
        spinnerWrapper.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        spinnerWrapper.setLayoutData(GridDataBuilder.create().grab(true, false).hint(SWT.CENTER, SWT.CENTER).build());

        spinner = SpinnerFactory.create(spinnerWrapper, SWT.NONE, SpinnerIcon.Spinner16x16);

        Composite labelWrapper = new Composite(container, SWT.NONE);
        labelWrapper.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 0).build());
        labelWrapper.setLayoutData(GridDataBuilder.create().grab(true, false).hint(SWT.FILL, SWT.FILL).build());

        Label label = new Label(labelWrapper, SWT.WRAP);
        label.setText("Updating latest resources. This operation may take a few seconds.");
        label.setLayoutData(GridDataBuilder.create().hint(SWT.CENTER, SWT.CENTER).grab(true, false).build());
    }

    private void createResourceTree(Composite parent) {
        tree = new TeamSharingPanel(this.appWindow, parent, this::updateAccessButton);

        // Colours are applied asynchronously on the tree's display, in a later pass of the event
        // loop, to each bar through both its field and its getter.
        tree.getDisplay().asyncExec(() -> {
            WidgetUtils.setBackground(topBar, ThemeColors.getPanelBackground());
            WidgetUtils.setBackground(getTopBar(), ThemeColors.getPanelBackground());

            WidgetUtils.setBackground(bottomBar, ThemeColors.getPanelBackground());
            WidgetUtils.setBackground(getBottomBar(), ThemeColors.getPanelBackground());

            WidgetUtils.setBackground(toolBar, ThemeColors.getPanelBackground());
            WidgetUtils.applyTheme(toolBar, ThemeColors.getPanelBackground(), ToolBar.class);

            WidgetUtils.setBackground(tree, Theme.getColor("primary-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
        });
        tree.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, true).build());
    }

    /**
     * true shows the loading pane and false shows the tree; topControl is set even when the view
     * area is unusable, so the choice still holds for a later layout.
     */
    private void showStatusPane(boolean status) {
        if (status) {
            stackLayout.topControl = statusPane;
        } else {
            stackLayout.topControl = tree;
        }
        // Returns early when the view area is not usable, so the relayout runs only on a live
        // view area.
        if (!WidgetUtils.isUsable(getViewArea()))
            return;
        getViewArea().layout(true, true);
    }

    /**
     * The tree's root node acts as the TreeModel; this is null before the tree exists or while it
     * has no root.
     */
    public TreeModel getModel() {
        if (tree != null && tree.getRootNode() != null) {
            return tree.getRootNode();
        } else {
            return null;
        }
    }

    /**
     * Every visibility change is written to AppSettings and saved straight away.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        AppSettings.getInstance().setMyResourcesPaneExpanded(visible);
        AppSettings.getInstance().save();
    }

    /**
     * super.getWeights() is passed as the default for when nothing is stored under sizeKey.
     */
    @Override
    public int[] getWeights() {
        return AppSettings.getInstance().getSashWeights().getIntArray(sizeKey, super.getWeights());
    }

    /**
     * The weights are stored and saved to AppSettings on every call.
     */
    @Override
    public void setWeights(int[] ws) {
        super.setWeights(ws);
        AppSettings.getInstance().getSashWeights().putIntArray(sizeKey, ws);
        AppSettings.getInstance().save();
    }
}
