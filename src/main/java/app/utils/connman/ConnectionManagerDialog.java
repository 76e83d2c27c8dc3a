/*
 * An abstract dialog that shows connection entries and folders in a tree, with a toolbar, a
 * context menu and key bindings, and connects to the chosen entry. Subclasses supply the tree
 * view, the manager, the state key and column-width storage; the other methods act through
 * getManager and treeView. Each selection change goes to updateButtonStates, which builds a
 * ConnectionState and enables or disables each tool item and the OK button from its flags. To
 * connect, the dialog first tries the filters, then either reuses a live connection from
 * connectionLookup or starts an async connect shown in a ConnectDialog. It then waits on a
 * BackgroundTask and closes with OK when the result is non-null. Expanded folder ids and column
 * widths are restored after opening and saved in close.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.concurrent.ConcurrentUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.pmw.tinylog.Logger;

import eldanex.gui.ContextMenuHelper;
import eldanex.gui.GlobalToolbar;
import eldanex.gui.TabOpener;
import eldanex.gui.ToolbarIconSettings;
import t3.items.ItemMapper;
import t3.model.ItemRecord;
import app.sharing.QueryKeys;
import app.sharing.TreeModel;
import app.utils.AppInfo;
import app.utils.BackgroundTask;
import app.utils.EditionFeature;
import app.utils.FeatureFlags;
import app.utils.Platform;
import app.utils.gui.ToggleButton;
import t3.utils.connman.store.ConnectionTreeManager;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.keys.KeyBindings;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyListenerFactory;
import app.utils.uuid.AppSettings;
import t3.utils.telemetry.Telemetry;
import t3.utils.widgets.ColorMenus;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.ViewerSelectionUtil;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Subclasses implement createTreeView, getManager, getStateKey, saveState and loadState. treeView
 * stays null until createDialogArea calls createTreeView, and several methods return early or fall
 * back while it is null.
 */
public abstract class ConnectionManagerDialog extends BaseDialog {

    /**
     * Written by the background connect task from the future's result, then read on the UI thread
     * to decide whether to close with OK. Null until a connect yields a value; getConnection
     * returns it.
     */
    protected Object connection = null;

    static String lastClipboardText;
    /**
     * Entry given before the tree exists. getSelectedConnection falls back to it while treeView is
     * null, createDialogArea selects it once built, and refreshAfterOpen expands it when it is a
     * folder.
     */
    private CollectionNames selected;
    /**
     * When false, connect returns at once and updateButtonStates hides and disables the OK button.
     */
    private boolean enabled = true;
    protected ConnectionTreeView treeView;
    boolean deactivatedWithoutChildren = true;
    /**
     * Maps an entry id to an already open connection, cast to Connection2. While it is null, each
     * connect goes through a ConnectDialog.
     */
    private Function connectionLookup;
    /**
     * Matching items are recoloured and decorated, and tryFilters uses these filters to intercept
     * a connect. setFilters replaces the list as given, and the colour and decoration providers
     * check it for null.
     */
    private List filters = new ArrayList<ConnectionFilter>();
    private Composite dialogArea;
    private Composite toolBarArea;
    private ToolBar toolBar;
    private ToolItem newConnectionItem;
    private ToolItem newFolderItem;
    private ToolItem newSharedFolderItem;
    private ToolItem editItem;
    private ToolItem deleteItem;
    private ToolItem duplicateItem;
    private ToolItem toUriItem;
    private ToolItem importItem;
    private ToolItem exportItem;

    //*********************************************************************************
    // Init

    public ConnectionManagerDialog(final Shell parentShell) {
        super(parentShell);
    }

    /**
     * Builds a fresh ConnectionState, where notConnecting is false while a connect runs, and sets
     * each tool item from its flags. It returns early once the shell is disposed, because the tool
     * items are disposed with it. For example, with a single selection and folderSelected true,
     * Duplicate, To URI and OK stay disabled whatever the other flags are.
     */
    void updateButtonStates(final boolean notConnecting) {
        if (WidgetUtils.isDisposed(getShell())) return;

        final ConnectionState state = new ConnectionState(this, notConnecting);

        WidgetUtils.setToolItemEnabled(newConnectionItem, state.editable);
        WidgetUtils.setToolItemEnabled(newFolderItem, state.folderTarget);
        WidgetUtils.setToolItemEnabled(editItem, state.singleSelection && !state.locked && (!state.containsFolder || state.editable));
        WidgetUtils.setToolItemEnabled(deleteItem, state.anySelection && !state.locked && state.editable);
        WidgetUtils.setToolItemEnabled(duplicateItem, state.singleSelection && !state.folderSelected && !state.locked);
        WidgetUtils.setToolItemEnabled(importItem, state.editable);
        WidgetUtils.setToolItemEnabled(exportItem, state.anySelection && !state.locked);
        WidgetUtils.setToolItemEnabled(toUriItem, state.singleSelection && !state.folderSelected && !state.locked);

        // With the dialog disabled, OK is hidden, not just greyed out; it is enabled only for one
        // non-folder selection.
        getButton(IDialogConstants.OK_ID).setVisible(isEnabled());
        getButton(IDialogConstants.OK_ID).setEnabled(state.singleSelection && !state.folderSelected && isEnabled());
    }

    /**
     * The saved expanded ids are copied into a new HashSet, so adding the preselected folder does
     * not touch the collection returned by the view state.
     */
    @Override
    protected void refreshAfterOpen() {
        //restore the previously expanded folders
        Set<String> expanded = new HashSet<>(AppSettings.getInstance().getViewState().getExpanded(getStateKey()));
        if (selected != null && selected.isFolder()) {
            expanded.add(selected.getId().toString());
        }

        // Expansion waits for the tree's load future. thenRun may run on whichever thread
        // completes the load, so syncExec moves the widget work onto the UI thread.
        treeView.getLoadFuture().thenRun(() -> {
            WidgetUtils.syncExec(treeView, () -> {
                treeView.setExpandedIds(expanded);
                treeView.applyExpanded();
            });
        });
        updateButtonStates(true); //refresh button panel
        // Cancel is relabelled Close, but cancelPressed still aborts a running connect before it
        // closes anything.
        getButton(IDialogConstants.CANCEL_ID).setText("Close");

        restoreColumnWidths();
    }

    /**
     * Builds the toolbar above the tree, then hooks this dialog to the tree's colour, decoration,
     * selection, double-click, remove and menu events. The shell listener is installed first, and
     * key bindings come last, once both tree and toolbar exist.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        installShellListener();

        dialogArea = (Composite) super.createDialogArea(parent);
        // Preferred size is 750 by 300 on Linux and 700 by 300 elsewhere. Zero margins and spacing
        // let the toolbar area and the tree sit flush.
        dialogArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(Platform.isLinux() ? 750 : 700, 300).build());
        dialogArea.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).spacing(0, 0).build());

        toolBarArea = new Composite(dialogArea, SWT.NONE);
        toolBarArea.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).extendedMargins(10, 1, 8, 0).numColumns(1).build());
        toolBarArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        // createToolBar must run before addToolItems, and before registerKeyBindings, which
        // installs a key listener on the toolBar field.
        createToolBar();
        addToolItems(toolBar);

        // The subclass builds the tree; the providers below are attached to it afterwards.
        treeView = createTreeView(dialogArea);
        treeView.setLayoutData(GridDataBuilder.fillDefaults().span(1, 1).grab(true, true).build());

        final Color highlightColor = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
        // If any filter matches the item, its colour becomes dark grey; otherwise the colour
        // passed in is kept.
        treeView.setColorProvider((object, color) -> {
            final boolean highlighted = filters != null && filters.stream().anyMatch(filter -> ((ConnectionFilter) filter).matches(object));

            return (highlighted) ? highlightColor : color;
        });
        // The first matching filter in list order supplies the decoration. No match, or a null
        // list, gives null.
        treeView.setDecorationProvider(object -> {
            if (filters != null) {
                for (final Iterator it = filters.iterator(); it.hasNext(); ) {
                    final ConnectionFilter filter = (ConnectionFilter) it.next();
                    if (filter.matches(object)) {
                        return filter.getDecoration(object);
                    }
                }
            }

            return null;
        });
        // Each selection change passes the tree view's boolean to updateButtonStates as its
        // notConnecting argument.
        treeView.setSelectionListener((Consumer<Boolean>) this::updateButtonStates);
        treeView.setDoubleClickAction(this::connectSelected);
        treeView.setRemoveAction(this::deleteSelected);

        treeView.onMenuShow((Consumer<Menu>) this::populateMenu);

        // Selecting the preset entry is deferred with asyncExec, so it runs after this method has
        // returned the built area.
        WidgetUtils.asyncExec(parent, () -> {
            if (this.selected != null) {
                selectItems(Collections.singletonList(selected));
            }
        });
        registerKeyBindings();
        treeView.getTree().forceFocus();
        return dialogArea;
    }

    /**
     * The same bindings go on both the tree and the toolbar, so shortcuts work whichever has
     * focus.
     */
    private void registerKeyBindings() {
        final KeyBindings bindings = new KeyBindings();
        final TreeViewer treeViewer = treeView.getViewer();
        final Tree tree = treeView.getTree();

        bindings.onCommand(CommandId.GENERAL_SELECT_ALL)
                .perform(tree::selectAll);
        // The default action keys connect the selected entry, the same action as a double-click or
        // OK.
        bindings.bindKeys(ActionIdBinder.getDefaultActionKeys())
                .perform(this::connectSelected);
        // Remove fires only while the Delete tool item exists and is enabled, so the keyboard can
        // delete only when the toolbar allows it.
        bindings.onCommand(CommandId.GENERAL_REMOVE_ITEM)
                .when(() -> WidgetUtils.isNotDisposed(deleteItem) && deleteItem.getEnabled())
                .perform(this::deleteSelected);
        bindings.onCommand(CommandId.GENERAL_EXPAND_ALL)
                .perform(treeViewer::expandAll);
        bindings.onCommand(CommandId.GENERAL_COLLAPSE_ALL)
                .perform(treeViewer::collapseAll);

        KeyListenerFactory.install(tree, bindings);
        KeyListenerFactory.install(toolBar, bindings);
    }

    /**
     * The new toolbar is registered with the icon menu, whose callback rebuilds all items.
     */
    private void createToolBar() {
        toolBar = (ToolBar) WidgetFactory.TOOL_BAR.create(toolBarArea);
        toolBar.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());

        addToolBarControl(toolBar);
    }

    /**
     * Adds push items in a fixed order, grouped by separators and spacers. Each label appears only
     * when toolbar text is on, and each listener is built with this dialog. Every call reassigns
     * the item fields, which rebuildToolBar relies on.
     */
    private void addToolItems(final ToolBar toolBar) {

        newConnectionItem = new ToolItem(toolBar, SWT.PUSH);
        if (ToolbarIconSettings.isTextVisible()) {
            newConnectionItem.setText("&New connection");
        }
        newConnectionItem.setImage(GlobalToolbar.iconFor(IconName.ConnectionManagerNewConnection));
        newConnectionItem.setData("@@_3T_COMPONENT_ID_@@", "NEW_CONNECTION_BUTTON");
        newConnectionItem.addSelectionListener(new ConnectionSourcePage(this));

        addToolBarSpacer(toolBar);

        //Shared folder button, behind feature flag
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            // When the flag is off this field stays null; updateButtonStates never reads it.
            newSharedFolderItem = new ToolItem(toolBar, SWT.PUSH);
            if (ToolbarIconSettings.isTextVisible()) {
                newSharedFolderItem.setText("New shared folder");
            }
            newSharedFolderItem.setImage(GlobalToolbar.iconFor(IconName.TeamSharingFolderBig));
            newSharedFolderItem.addSelectionListener(new SharedFolderListener(this));
        }

        newFolderItem = new ToolItem(toolBar, SWT.PUSH);
        if (ToolbarIconSettings.isTextVisible()) {
            newFolderItem.setText("New folder");
        }
        newFolderItem.setImage(GlobalToolbar.iconFor(IconName.ConnectionManagerNewGroup));
        newFolderItem.setData("@@_3T_COMPONENT_ID_@@", "NEW_CONNECTION_GROUP_BUTTON");
        newFolderItem.addSelectionListener(new AddFolderListener(this));

        // Group separators are 25 wide on Mac and 30 elsewhere, and they also get the icon menu.
        final ToolItem separator1 = WidgetUtils.addSeparator(toolBar, (Platform.isMac()) ? 25 : 30, false);
        addToolBarControl(separator1.getControl());

        editItem = new ToolItem(toolBar, SWT.PUSH);
        if (ToolbarIconSettings.isTextVisible()) {
            editItem.setText("&Edit");
        }
        // Edit, Delete and Duplicate start disabled until updateButtonStates sees a selection.
        WidgetUtils.setToolItemEnabled(editItem, false);
        editItem.setImage(GlobalToolbar.iconFor(IconName.ConnectionManagerEdit));
        editItem.addSelectionListener(new EditItemListener(this));

        addToolBarSpacer(toolBar);

        deleteItem = new ToolItem(toolBar, SWT.PUSH);
        if (ToolbarIconSettings.isTextVisible()) {
            deleteItem.setText("&Delete");
        }
        WidgetUtils.setToolItemEnabled(deleteItem, false);
        deleteItem.setImage(GlobalToolbar.iconFor(IconName.ConnectionManagerDelete));
        deleteItem.addSelectionListener(new QueryPanel(this));

        addToolBarSpacer(toolBar);

        duplicateItem = new ToolItem(toolBar, SWT.PUSH);
        if (ToolbarIconSettings.isTextVisible()) {
            duplicateItem.setText("&Duplicate");
        }
        WidgetUtils.setToolItemEnabled(duplicateItem, false);
        duplicateItem.setImage(GlobalToolbar.iconFor(IconName.ConnectionManagerClone));
        duplicateItem.addSelectionListener(new OwnerSelectionAdapter(this));

        final ToolItem separator2 = WidgetUtils.addSeparator(toolBar, (Platform.isMac()) ? 25 : 30, false);
        addToolBarControl(separator2.getControl());

        importItem = new ToolItem(toolBar, SWT.PUSH);
        if (ToolbarIconSettings.isTextVisible()) {
            importItem.setText("&Import");
        }
        // Import and Export start enabled; updateButtonStates then applies its own rules to them.
        WidgetUtils.setToolItemEnabled(importItem, true);
        importItem.setImage(GlobalToolbar.iconFor(IconName.ConnectionManagerImportConnection));
        importItem.addSelectionListener(new ImportListener(this));

        addToolBarSpacer(toolBar);

        exportItem = new ToolItem(toolBar, SWT.PUSH);
        if (ToolbarIconSettings.isTextVisible()) {
            exportItem.setText("E&xport");
        }
        WidgetUtils.setToolItemEnabled(exportItem, true);
        exportItem.setImage(GlobalToolbar.iconFor(IconName.ConnectionManagerExportConnection));
        exportItem.addSelectionListener(new ExportListener(this));

        addToolBarSpacer(toolBar);

        // No initial enabled state is set for To URI; updateButtonStates decides it.
        toUriItem = new ToolItem(toolBar, SWT.PUSH);
        if (ToolbarIconSettings.isTextVisible()) {
            toUriItem.setText("To &URI");
        }
        toUriItem.setImage(GlobalToolbar.iconFor(IconName.ConnectionManagerExportToUri));
        toUriItem.addSelectionListener(new ToUriListener(this));
    }

    /**
     * Called back from the toolbar icon menu. Redraw is suspended while the items are cleared and
     * re-added, then the parent and dialog area are laid out again so new item sizes take effect.
     */
    private void rebuildToolBar() {
        toolBar.getParent().setRedraw(false);
        GlobalToolbar.clearBar(toolBar);

        // On Linux the ToolBar itself is disposed and recreated, and its height is reset.
        // createToolBar reassigns toolBar, so the calls below use the new bar, whose parent is
        // still toolBarArea.
        if (Platform.isLinux()) {
            toolBar.dispose();
            createToolBar();
            GlobalToolbar.resetBarHeight(toolBar);
        }

        addToolItems(toolBar);
        toolBar.getParent().setRedraw(true);
        toolBar.getParent().layout(true, true);
        toolBar.getParent().redraw();
        dialogArea.layout(true, true);
        dialogArea.redraw();
    }

    /**
     * Each control passed here gets the icon menu, and choosing from it rebuilds the whole
     * toolbar.
     */
    private void addToolBarControl(final Control control) {
        GlobalToolbar.attachIconMenuWithCallback(control, false, this::rebuildToolBar);
    }

    protected abstract ConnectionTreeView createTreeView(Composite parent);

    private void addToolBarSpacer(final ToolBar toolBar) {
        // spacer width depends on the platform and the toolbar icon mode
        if (Platform.isWindows() || (Platform.isLinux() && ToolbarIconSettings.isNoIcons())) {
            // Windows, and Linux without icons, get a spacer 8 wide and Mac gets 6. Other Linux
            // modes get no spacer.
            addToolBarControl(WidgetUtils.addSeparator(toolBar, 8, false).getControl());
        } else if (Platform.isMac()) {
            addToolBarControl(WidgetUtils.addSeparator(toolBar, 6, false).getControl());
        }
    }

    /**
     * With no shell yet, no ClipboardShellListener is added.
     */
    private void installShellListener() {
        final Shell shell = getShell();
        if (shell == null) return;

        shell.addShellListener(new ClipboardShellListener(this, shell));
    }

    /**
     * True for ConnectionManagerWindow and any subclass of it.
     */
    final boolean isFolderManager() {
        return (this instanceof ConnectionManagerWindow);
    }

    //*********************************************************************************
    // events

    protected void populateMenu(Menu menu) {
        // The menu is rebuilt on each show, so items from the previous showing are disposed first.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        // Menu state uses notConnecting true. Connect is still gated by isEnabled.
        final ConnectionState state = new ConnectionState(this, true);

        MenuItem connect = new MenuItem(menu, SWT.PUSH);
        ContextMenuHelper.addSeparator(menu);
        MenuItem edit = new MenuItem(menu, SWT.PUSH);
        MenuItem delete = new MenuItem(menu, SWT.PUSH);
        MenuItem duplicate = new MenuItem(menu, SWT.PUSH);

        connect.setText("&Connect");
        edit.setText("&Edit...");
        delete.setText("&Delete...    ");
        duplicate.setText("&Duplicate...");

        connect.setImage(IconFactory.getImage(IconName.Connect));
        edit.setImage(IconFactory.getImage(IconName.DocumentEdit));
        delete.setImage(IconFactory.getImage(IconName.Delete));
        duplicate.setImage(IconFactory.getImage(IconName.Duplicate));

        // Connect is the default item.
        menu.setDefaultItem(connect);

        connect.addSelectionListener(new ClickAdapter(this));
        edit.addSelectionListener(new StyledLabelProvider(this));
        delete.addSelectionListener(new DeleteListener(this));
        duplicate.addSelectionListener(new OwnerSelectionAdapter(this));
        ContextMenuHelper.addSeparator(menu);

        ToggleButton to_via_wizard = new ToggleButton(menu, SWT.PUSH);
        ToggleButton export_via_wizard = new ToggleButton(menu, SWT.PUSH);
        to_via_wizard.setText("&To URI...");
        to_via_wizard.markOpensDialog();
        export_via_wizard.setText("&Export...");
        export_via_wizard.markOpensDialog();

        to_via_wizard.addSelectionListener(new ToggleListener(this));
        export_via_wizard.addSelectionListener(new EditListener(this));
        // To URI needs exactly one non-folder selection; Export needs any selection that is not
        // locked.
        WidgetUtils.setMenuItemEnabled(to_via_wizard, state.singleSelection && !state.folderSelected);
        WidgetUtils.setMenuItemEnabled(export_via_wizard, state.anySelection && !state.locked);

        final QueryKeys colorParam = getColorSetting();

        // The colour submenu appears only when the edition has connection colouring and the tree
        // reports a selected group. The feature is checked again, with the menu's shell, when a
        // colour is picked.
        if (AppInfo.hasFeature(EditionFeature.CONNECTION_COLORING) && colorParam != null) {

            ContextMenuHelper.addSeparator(menu);
            WidgetUtils.setMenuItemEnabled(ColorMenus.addColorMenu(menu, (Consumer<Color>) (color) -> {
                if (!AppInfo.checkFeature(menu.getShell(), EditionFeature.CONNECTION_COLORING))
                    return;

                // After the colour is stored on the group, this tree, the main view tree and the
                // tabs are refreshed so the colour shows everywhere.
                Telemetry.INSTANCE.logColorCodeConnection();
                colorParam.getColors().setColor(color);
                treeView.refreshViewer();
                TabOpener.getCurrent().getViewTree().refreshView(false);
                TabOpener.getCurrent().refreshTabs();
            }, () -> colorParam.getColors().getColor()), state.singleSelection);
        }
        // k is 1 when unlocked and 0 when locked; the checks below use k != 0 as the unlocked
        // test.
        int k = !state.locked ? 1 : 0;

        WidgetUtils.setMenuItemEnabled(duplicate, state.singleSelection && !state.folderSelected && (k != 0));
        WidgetUtils.setMenuItemEnabled(delete, state.anySelection && (k != 0) && state.editable);
        WidgetUtils.setMenuItemEnabled(edit, state.singleSelection && (k != 0) && (!state.folderSelected || state.editable));
        // Connect follows the same rule as the OK button.
        WidgetUtils.setMenuItemEnabled(connect, state.singleSelection && !state.folderSelected && isEnabled());
    }

    //adds expand / collapse entries for the selected tree entry to the menu
    protected void populateTreeMenu(final Menu menu) {
        // Only a group or the root group gets entries. A plain connection, or no selection, adds
        // nothing.
        final CollectionNames collectionNames = getSelectedConnection();
        if (collectionNames == null || (!collectionNames.isGroup() && !collectionNames.isRootGroup()))
            return;

        ContextMenuHelper.addSeparator(menu);

        final TreeViewer viewer = treeView.getViewer();
        final IStructuredSelection selection = viewer.getStructuredSelection();

        // With several rows selected, only the root-group entries further down can be added.
        final boolean isMultipleSelection = treeView.getTree().getSelectionCount() > 1;

        final TreeModel model = treeView.getContentProvider();
        if (!isMultipleSelection) {
            final Object item = selection.getFirstElement();
            // Recursive entries are offered only when some child of the item has children of its
            // own.
            final boolean hasChildren = Arrays.stream(model.getChildren(item)).anyMatch(model::hasChildren);
            final boolean isExpanded = viewer.getExpandedState(item);

            final ToggleButton toggleButton = new ToggleButton(menu, SWT.NONE);
            toggleButton.setText(isExpanded ? "&Collapse" : "&Expand");
            // The expanded state is captured when the menu is built, so the toggle flips from that
            // state.
            toggleButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> viewer.setExpandedState(item, !isExpanded)));
            ActionIdBinder.bind(toggleButton, isExpanded ? CommandId.GENERAL_COLLAPSE : CommandId.GENERAL_EXPAND);

            if (hasChildren) {
                final ToggleButton recursive = new ToggleButton(menu, SWT.NONE);
                recursive.setText(isExpanded ? "&Collapse recursively" : "&Expand recursively");
                recursive.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
                    if (isExpanded) {
                        ViewerSelectionUtil.collapseSelected(viewer, true);
                    } else {
                        ViewerSelectionUtil.expandSelected(viewer, true);
                    }
                }));
                ActionIdBinder.bind(recursive, isExpanded ? CommandId.GENERAL_COLLAPSE_RECURSIVELY : CommandId.GENERAL_EXPAND_RECURSIVELY);
            }
        }
        // For the root group, Expand all appears while fewer elements are expanded than the model
        // has folders, and Collapse all appears while anything is expanded. With 5 folders and 2
        // expanded both appear; with 5 and 5 only Collapse all does.
        if (collectionNames.isRootGroup()) {
            final Object[] expandedElements = viewer.getExpandedElements();

            if (model.getFolders().size() > expandedElements.length) {
                final ToggleButton toggleButton3 = new ToggleButton(menu, SWT.NONE);
                toggleButton3.setText("&Expand all folders");
                toggleButton3.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> viewer.expandAll()));
                ActionIdBinder.bind(toggleButton3, CommandId.GENERAL_EXPAND_ALL);
            }
            if (expandedElements.length > 0) {
                final ToggleButton toggleButton2 = new ToggleButton(menu, SWT.NONE);
                toggleButton2.setText("&Collapse all folders");
                toggleButton2.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> viewer.collapseAll()));
                ActionIdBinder.bind(toggleButton2, CommandId.GENERAL_COLLAPSE_ALL);
            }
        }
    }

    //*********************************************************************************
    // property interface

    public void setSelected(CollectionNames p) {
        selected = p;
    }

    /**
     * Read through isEnabled. It gates connect at once and shows on the OK button at the next
     * updateButtonStates.
     */
    public void setEnabled2(boolean b) {
        enabled = b;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Items must be ItemMapper instances. Their ids go to select and the items go to
     * selectConnections, both later on the UI thread. updateButtonStates runs right away, before
     * that deferred selection is applied.
     */
    public void selectItems(final Collection items) {
        if (treeView == null)
            return;

        WidgetUtils.asyncExec(treeView, () -> {
            treeView.select(
                    (Set<UUID>) ((Collection<ItemMapper>) items).stream()
                            .map(ItemMapper::getId)
                            .collect(Collectors.toSet()));
            treeView.selectConnections(items);
        });
        updateButtonStates(true);
    }

    /**
     * The items must be ItemMapper instances; their ids are handed to setExpandedIds as the
     * expanded set.
     */
    public void setCheckedItems(final Collection items) {
        if (treeView == null)
            return;

        treeView.setExpandedIds(
                (Set<UUID>) ((Collection<ItemMapper>) items).stream()
                        .map(ItemMapper::getId)
                        .collect(Collectors.toSet()));
    }

    /**
     * Overridable factory; connect calls it once for each attempt that has no live connection.
     */
    protected ConnectDialog createConnectDialog() {
        return new ConnectDialog(getShell());
    }

    /**
     * A null entry skips the row update but still refreshes the buttons.
     */
    public void refreshItem(final CollectionNames p) {
        if (treeView == null) {
            return;
        }
        if (p != null) {
            treeView.update(p);
        }
        updateButtonStates(true);
    }

    /** The connection that OK opened: a MongoDB connection, or a SQL session in the SQL manager. */
    @SuppressWarnings("unchecked")
    public <C> C getConnection() {
        // The cast is unchecked: the caller picks C, and a mismatch surfaces as a
        // ClassCastException where the caller uses the value.
        return (C) connection;
    }

    /**
     * The list is stored as given, not copied, so later changes to it affect highlighting and
     * connect filtering.
     */
    public void setFilters(List l) {
        filters = l;
    }

    public void setConnectionLookup(Function f) {
        connectionLookup = f;
    }

    //*********************************************************************************
    // other

    //enable / disable the new connection button
    void setNewConnectionEnabled(final boolean b) {
        if (WidgetUtils.isDisposed(getShell())) {
            return;
        }
        WidgetUtils.setToolItemEnabled(newConnectionItem, b);
    }

    protected CollectionNames findConnection(final UUID entryId) {
        // The manager's item for the id is cast to CollectionNames.
        return (CollectionNames) getManager().getItem(entryId);
    }

    protected List getAllConnections() {
        return getManager().getConnections();
    }

    /**
     * The folder options returned here are what refreshConnectionState passes to saveConnection.
     */
    protected List getRecentIds() {
        return getManager().getFolderOptions();
    }

    //returns the selected folder, or the folder containing the selected connection
    protected CollectionNames getContextConnection() {
        UUID connectionId = null;
        final CollectionNames entry = getSelectedConnection();
        if (entry != null) {
            if (entry.isFolder()) {
                connectionId = entry.getId();
            } else {
                connectionId = entry.getParentId();
            }
        }
        // With nothing selected, or a connection whose parent id is null, the local root id is
        // looked up instead.
        return (CollectionNames) getManager().getItem(connectionId == null ? ConnectionTreeManager.getLocalUuid() : connectionId);
    }

    protected void deleteSelected() {
        final List selectedEntries = treeView.getSelectedConnections();
        // removeItems gets a fresh ArrayList, not the list object returned by the tree view.
        getManager().removeItems(new ArrayList(selectedEntries));
    }

    protected void forgetSelected() {
        final List selectedEntries = treeView.getSelectedConnections();
        // Duplicates exactly one selected entry; zero or several selected do nothing.
        if (selectedEntries.size() != 1)
            return;

        final CollectionNames entry = (CollectionNames) selectedEntries.get(0);
        // The manager makes the copy from the entry id alone.
        getManager().duplicateConnection(entry.getId());
    }

    /**
     * With no selection, the buttons are refreshed with notConnecting false. A selected folder is
     * removed from the local root. A selected connection is saved with the folder options from
     * getRecentIds, and tabs are refreshed only when that save returns true.
     */
    protected void refreshConnectionState() {
        final CollectionNames entry = getSelectedConnection();
        if (entry == null) {
            updateButtonStates(false);
            return;
        }
        if (entry.isFolder()) {
            removeFolder(entry);
        } else {
            // Tabs are refreshed only when the edited connection was saved.
            final boolean removeTab = getManager().saveConnection(entry.getId(), getRecentIds());
            if (removeTab) {
                TabOpener.getCurrent().getViewTree().refreshView(false);
                TabOpener.getCurrent().disposeTabs();
                TabOpener.getCurrent().refreshTabs();
            }
        }
    }

    private void removeFolder(final CollectionNames folder) {
        // The tree is refreshed only if the manager reports that the folder was removed.
        final boolean removed = getManager().removeFolder(folder, getManager().getTreeManager().getLocalRoot());
        if (removed) {
            treeView.refreshViewer();
        }
    }

    //*********************************************************************************
    // actions

    protected void connectSelected() {
        // getConnectTarget is null unless exactly one non-folder is selected; in that case nothing
        // runs and no telemetry is logged.
        CollectionNames target = getConnectTarget();
        if (target != null) {
            Telemetry.INSTANCE.logOpenedConnectionFromConnectionManagerList();
            connect(target);
        }
    }

    /**
     * The toolbar and New connection are disabled for the attempt. They are re-enabled when a
     * filter intercepts it, when no future is obtained, or when the result is null; a non-null
     * result closes the dialog.
     */
    protected void connect(CollectionNames connInfo) {
        if (!isEnabled())
            return;

        final boolean notConnecting = false;
        updateButtonStates(notConnecting);
        setNewConnectionEnabled(false);

        Future<?> f = null;
        try {
            // A matching filter handles the entry itself through resolveBlock, and the connect
            // stops there.
            if (tryFilters(connInfo.toItemRecord())) {
                updateButtonStates(true);
                setNewConnectionEnabled(true);
                return;
            }

            final Connection2 liveConnection = lookupLiveConnection(connInfo);
            if (liveConnection != null) {
                // An already open connection is wrapped in a completed future, so both paths share
                // the wait below.
                f = ConcurrentUtils.constantFuture(liveConnection);
            } else {
                final ConnectDialog dlg = createConnectDialog();
                // Cancelling the connect dialog cancels the manager's connect. Disposing it
                // re-enables the controls unless this dialog's shell is already disposed.
                dlg.setCancelAction((CancelAction) () -> getManager().cancelConnect());
                dlg.addDisposeCallback((EditDocumentListener) () -> {
                    if (WidgetUtils.isDisposed(getShell())) {
                        return;
                    }
                    updateButtonStates(true);
                    setNewConnectionEnabled(true);
                });
                if (connInfo instanceof MongoConnectionInfo) {
                    // Read-only is set only for MongoConnectionInfo entries, and is true only when
                    // the edition has the read-only lock and the entry is read-only.
                    dlg.setReadOnly(Boolean.valueOf(AppInfo.hasFeature(EditionFeature.READ_ONLY_LOCK) && (((MongoConnectionInfo) connInfo).isReadOnly())));
                }
                dlg.showConnectingTo(connInfo);
                f = getManager().connectAsync(connInfo, ConnectionOrigin.CONNECT, dlg);
            }
        } catch (final Exception e) {
            // An exception leaves f null, so the controls are re-enabled further down.
            Logger.error(e, "Unexpected Exception while attempting to connect.");
        }
        if (f != null) {
            //effectively final copy for the background task
            final Future<?> future = f;
            // future.get blocks, so it runs in a background task. Widget work is handed back to
            // the UI thread with asyncExec.
            final BackgroundTask connectionTask = new BackgroundTask(() -> {
                try {
                    connection = future.get();
                    Display.getDefault().asyncExec(() -> {
                        // A null result keeps the dialog open and re-enables the controls.
                        if (connection != null) {
                            setReturnCode(Window.OK);
                            close();
                        } else {
                            updateButtonStates(true);
                            setNewConnectionEnabled(true);
                        }
                    });
                } catch (InterruptedException | ExecutionException e) {
                    Logger.error(e);
                }
            }, "ConnectionManagerWindow::beginConnect.getConnection");
            connectionTask.start();
        } else {
            updateButtonStates(true);
            setNewConnectionEnabled(true);
        }
    }

    /**
     * Returns null when no lookup is set or the lookup has nothing for the id.
     */
    private Connection2 lookupLiveConnection(CollectionNames connInfo) {
        Connection2 connection = null;
        if (connectionLookup != null) {
            connection = (Connection2) connectionLookup.apply(connInfo.getId());
        }
        return connection;
    }

    //the OK button connects to the selected entry
    @Override
    protected void okPressed() {
        connectSelected();
    }

    /**
     * Key under which close stores the expanded folder ids and refreshAfterOpen reads them back.
     */
    protected abstract String getStateKey();

    //saves the expanded folders and the column widths before closing
    @Override
    public boolean close() {
        // The expanded ids are read from the tree before super.close runs.
        Set<String> expanded = treeView.getExpandedIds();
        AppSettings settings = AppSettings.getInstance();
        settings.getViewState().setExpanded(getStateKey(), expanded);

        // saveColumnWidths also writes all settings out, so the expanded ids stored above are
        // saved with them.
        saveColumnWidths();

        return super.close();
    }

    //cancels a running connect, otherwise closes the dialog
    @Override
    protected void cancelPressed() {
        Logger.debug("Cancel pressed. manager is connection: {0}", getManager().isConnecting());
        if (getManager().isConnecting()) {
            getManager().cancelConnect();
            updateButtonStates(true);
            setNewConnectionEnabled(true);
        } else {
            super.cancelPressed();
        }
    }

    protected void openExportDialog() {
        // On export, we need to add all children connections of selected folders, but we can't have
        // both the parent and all of its children in the selectedEntries or the results list will contain
        // duplicates
        List selectedEntries = treeView.getSelectedConnections();
        // Keying by id in a LinkedHashMap keeps the order entries were first seen and drops
        // repeats. For example, selecting folder F, which holds A and B, together with A exports A
        // and B once each.
        HashMap toExport = new LinkedHashMap<UUID, CollectionNames>();
        for (CollectionNames entry : (List<CollectionNames>) selectedEntries) {
            if (entry.isFolder()) {
                List children = getManager().getTreeManager().collectChildren(entry, true);
                for (CollectionNames folderChild : (List<CollectionNames>) children) {
                    // Group entries among the collected children are skipped, so only connections
                    // reach the export dialog.
                    if (!folderChild.isGroup() && !toExport.containsKey(folderChild.getId())) {
                        toExport.put(folderChild.getId(), folderChild);
                    }
                }
            } else {
                if (!toExport.containsKey(entry.getId())) {
                    toExport.put(entry.getId(), entry);
                }
            }
        }
        ExportDialog dlg = new ExportDialog(getShell(), getManager());
        dlg.setEntries(toExport.values());
        dlg.open();
    }

    /**
     * Shows details for a selected folder, or for the parent folder of a selected connection. A
     * null item, or a parent that cannot be found, falls back to the local root.
     */
    protected void openDetails(CollectionNames item) {
        CollectionNames connInfo = null;
        if (item == null) {
            connInfo = null;
        } else if (item.isFolder()) {
            connInfo = item;
        } else {
            connInfo = findConnection(item.getParentId());
        }
        if (connInfo == null) {
            connInfo = getManager().getTreeManager().getLocalRoot();
        }
        ConnectionInfo dlg = new ConnectionInfo(getShell(), getManager(), connInfo.toItemRecord());
        dlg.open();
    }

    protected void openUriExport() {
        final List selectedEntries = treeView.getSelectedConnections();
        // Does nothing unless exactly one entry is selected; that entry and the manager are handed
        // to the navigator.
        if (selectedEntries.size() == 1) {
            final PageNavigator navigator = new PageNavigator(getShell(), false);
            navigator.setEntry((CollectionNames) selectedEntries.get(0));
            navigator.setManager(getManager());
            navigator.setDialogTitle("Export URI");
            navigator.open();
        }
    }

    protected abstract ConnectionManagerBase getManager();

    /**
     * The first matching filter in list order resolves the block with this shell, and the search
     * stops. Returns false when no filter matches.
     */
    protected boolean tryFilters(ItemRecord o) {
        for (final Iterator it = filters.iterator(); it.hasNext(); ) {
            final ConnectionFilter filter = (ConnectionFilter) it.next();
            if (filter.matches(o)) {
                filter.resolveBlock(getShell(), o);
                return true;
            }
        }
        return false;
    }

    final CollectionNames getSelectedConnection() {
        // Before createDialogArea builds the tree, the preset entry is returned instead.
        if (treeView == null)
            return selected;

        return treeView.getSelectedConnection();
    }

    private QueryKeys getColorSetting() {
        // Null before the tree exists, which keeps the colour submenu out of the context menu.
        if (treeView == null)
            return null;

        return treeView.getSelectedGroup();
    }

    protected final CollectionNames getConnectTarget() {
        // Uses notConnecting true, so a running connect does not block this choice; only one
        // non-folder selection qualifies.
        final ConnectionState state = new ConnectionState(this, true);
        if (state.singleSelection && !state.folderSelected) {
            return getSelectedConnection();
        }
        return null;
    }

    protected boolean canOpenSelected() {
        final ConnectionState state = new ConnectionState(this, true);
        // True when something is selected and ConnectionState reports no folder among the
        // selection.
        return state.anySelection && !state.containsFolder;
    }

    /**
     * Widths are keyed by column header text, so two columns with the same text share one entry
     * and the last one wins. The subclass stores the map, then the settings are saved.
     */
    private void saveColumnWidths() {
        Map<String, Integer> map = new HashMap<>();
        for (TreeColumn col : treeView.getColumns()) {
            map.put(col.getText(), col.getWidth());
        }
        AppSettings settings = AppSettings.getInstance();
        saveState(map, settings);
        settings.save();
    }

    private void restoreColumnWidths() {
        AppSettings settings = AppSettings.getInstance();
        // Whatever map the subclass loads is passed straight to the tree view.
        Map<String, Integer> map = loadState(settings);
        treeView.setColumnWidths(map);
    }

    public void refreshTree() {
        treeView.refreshViewer();
    }

    /**
     * Receives the header-to-width map; saveColumnWidths calls settings.save after it returns.
     */
    protected abstract void saveState(Map map, AppSettings settings);

    /**
     * Must return the header-to-width map that restoreColumnWidths hands to the tree view after
     * the dialog opens.
     */
    protected abstract Map loadState(AppSettings settings);

}
