/*
 * Builds the main window's SWT menu bar and keeps the handles needed to enable, relabel or rebuild
 * its items later. buildMenus fills the bar with nine top-level menus in a fixed order. Each item
 * comes from a factory method that returns null when the licensed edition lacks the item's
 * feature, and trailing separators and emptied menus are pruned at the end. Each top menu is
 * handed, with its locally created items, to a menu listener object built with this builder; items
 * that outside code must switch are kept in fields and driven through applyState, the
 * setXxxEnabled methods, applyMask and the refresh methods. buildMenuBar, reached through create
 * or attach, must run before any method that touches the bar, and all command bindings go into one
 * shared KeyBindings table.
 */
package eldanex.gui;

import static java.util.Arrays.asList;
import static app.utils.EditionFeature.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.panes.wrapper.base.WrappingHandler;
import t3.eldanex.gui.actions.ExportPageListener;
import t3.eldanex.gui.actions.TreeOwner;
import t3.tasks.ui.ImportType;
import app.utils.AppInfo;
import app.utils.DocUrls;
import app.utils.EditionFeature;
import app.utils.LicenseType;
import app.utils.Platform;
import app.utils.TaskHost;
import t3.utils.docsview.DocsViewBase;
import app.utils.docsview.ValueDisplayMode;
import app.utils.docsview.ActiveViewKind;
import app.utils.gui.ToggleButton;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.osx.CocoaUIEnhancer;
import t3.utils.settings.PolicySettings;
import app.utils.uuid.AppSettings;
import app.utils.uuid.ToolbarSetting;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyBindings;
import t3.utils.telemetry.Telemetry;
import t3.utils.au.Operation;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.ItemHandler;
import t3.utils.widgets.tabs.TabArea;

/**
 * One instance owns one menu bar. Fields without an access modifier are visible to the other
 * classes of this package, and nearly every listener created below receives this builder as its
 * first constructor argument.
 */
public class MainMenuBuilder
{
    /**
     * Fixed at construction and false through the two-argument constructor. It decides whether
     * Connect starts enabled and whether macOS gets the application-menu hook instead of an Exit
     * item.
     */
    private final boolean standalone;
    /**
     * Set only after the first buildMenuBar has finished, so the macOS hook in addQuitOrExitItem
     * is installed on that first build and skipped on any later one. refreshMenus calls buildMenus
     * directly and never touches this flag.
     */
    private boolean menuBuilt;

    /**
     * Edition recorded at the start of the last buildMenus. refreshMenus compares it with the
     * current edition to decide whether a rebuild is needed.
     */
    private LicenseType licenseType;

    /**
     * Window-level target for many actions (server status, query manager, exit confirmation,
     * finding the active docs view). Package-visible like host and the item fields.
     */
    final TabOpener appWindow;
    /**
     * Editor whose shell receives the bar in create() and whose focused control the load, save and
     * tutorial actions query when clicked. It can be swapped later through setHost or setTabArea.
     */
    Editor host;

    /**
     * Null until buildMenuBar runs. Only setTopMenuEnabled checks for null; refreshMenus,
     * removeEmptyMenuItems and createTopMenu dereference it directly.
     */
    private Menu menuBar;
    /**
     * Single table that every ActionIdBinder.bind call in this class registers into. It is final,
     * so a rebuild through refreshMenus binds the new items into the same table that
     * getShortcutTable hands out.
     */
    private final KeyBindings shortcutTable = new KeyBindings();

    /**
     * File-menu opener items. Each is null when its edition feature is missing, so users of these
     * fields must expect null.
     */
    private ToggleButton intelliShellItem;
    private ToggleButton openSqlItem;
    private ToggleButton openTasksItem;

    /**
     * Load and Save are cascade entries; the fields from loadQueryItem to saveTaskAsItem are their
     * submenu items. Those are assigned as side effects of createLoadMenu and createSaveMenu, not
     * in buildFileMenu.
     */
    private ToggleButton loadMenuItem;
    private ToggleButton saveMenuItem;
    private ToggleButton loadQueryItem;
    private ToggleButton saveQueryItem;
    private ToggleButton saveQueryAsItem;
    private ToggleButton loadFileItem;
    private ToggleButton saveFileItem;
    private ToggleButton saveFileAsItem;
    private ToggleButton loadTaskItem;
    private ToggleButton saveTaskItem;
    private ToggleButton saveTaskAsItem;

    /**
     * Collection-menu openers, except searchValuesItem, which buildFileMenu places in the File
     * menu. Each may be null when the edition lacks its feature.
     */
    ToggleButton openCollectionTabItem;
    ToggleButton aggregationEditorItem;
    ToggleButton mapReduceItem;
    ToggleButton searchValuesItem;
    ToggleButton visualQueryBuilderItem;

    /**
     * View-menu items built by buildViewMenu. The radio and navigation items start disabled and
     * are switched by setViewModesEnabled, setNavigationEnabled and setMultipleTabs.
     */
    ToggleButton refreshViewItem;
    ToggleButton treeViewItem;
    ToggleButton tableViewItem;
    ToggleButton jsonViewItem;
    ToggleButton nextTabItem;
    ToggleButton previousTabItem;
    ToggleButton closeTabItem;
    ToggleButton closeTabNoPromptItem;
    ToggleButton splitHorizontalItem;
    ToggleButton splitVerticalItem;

    /**
     * historyManagerItem is null without saved-query support. serverStatusChartsItem is null
     * unless the edition has the charts feature.
     */
    ToggleButton historyManagerItem;
    ToggleButton serverStatusChartsItem;
    ToggleButton serverStatusItem;
    ToggleButton serverBuildInfoItem;
    /**
     * Help-menu Quickstart entry. updateQuickstartItem syncs its enabled state with the startup
     * setting.
     */
    private ToggleButton quickstartItem;
    /**
     * Reset to null by refreshMenus before each rebuild.
     */
    Boolean cachedFlag = null;
    /**
     * Last mask passed to applyMask, starting as a fresh ActionMask. The refresh methods AND their
     * argument with it, so a refresh cannot enable a menu group that the mask forbids.
     */
    private ActionMask mask = new ActionMask();

    /**
     * Delegates with standalone false, so Connect starts disabled and the File menu gets an Exit
     * item on every platform.
     */
    public MainMenuBuilder (TabOpener appWindow, Editor host)
    {
        this(appWindow, host, false);
    }

    public MainMenuBuilder (TabOpener appWindow, Editor host, boolean standalone)
    {
        this.host = host;
        this.appWindow = appWindow;
        this.standalone = standalone;
    }

    /**
     * The menus are filled before the bar is installed on the shell, and menuBuilt is set last. As
     * a result, addQuitOrExitItem still sees false during this first fill.
     */
    public void buildMenuBar (Shell window)
    {
        menuBar = new Menu(window, SWT.BAR);
        buildMenus();
        window.setMenuBar(menuBar);
        menuBuilt = true;
    }

    /**
     * Requires host to be non-null; the bar goes onto the host's shell.
     */
    public void create()
    {
        buildMenuBar(host.getShell());
    }

    /**
     * Rebuilds the menu contents in place when the license edition crosses the free boundary. The
     * bar itself stays installed on the shell.
     */
    public void refreshMenus()
    {
        // Both reads need a built bar; a null menuBar would throw here.
        if (menuBar.isDisposed() || appWindow.isExiting()) return;

        // Rebuild only when switching to or from the free license
        if (licenseType != LicenseType.FREE && AppInfo.getLicense().getEdition() != LicenseType.FREE
                || licenseType == AppInfo.getLicense().getEdition()) return;

        // Getting past the early return means exactly one of the old and new editions is FREE. For
        // example, old FREE and new something else: the first clause fails because the old edition
        // is FREE, and the second fails because the two differ, so the rebuild runs. Two different
        // non-free editions return at the first clause, and an unchanged edition returns at the
        // second.
        MenuItem[] items = menuBar.getItems();
        // Empties the existing bar so buildMenus can append fresh top menus into it. createSubMenu
        // appends, so old entries would otherwise stay in front of the new ones.
        for (MenuItem item : items) item.dispose();

        cachedFlag = null;
        buildMenus();
    }

    /**
     * Order matters twice over. The edition is recorded before any factory asks for features, and
     * removeEmptyMenuItems must run after every menu exists.
     */
    private void buildMenus()
    {
        licenseType = AppInfo.getLicense().getEdition();

        // The call order here is the left-to-right order of the menus on the bar, because
        // createTopMenu appends each new cascade at the end.
        buildFileMenu();
        buildEditMenu();
        buildDatabaseMenu();
        buildCollectionMenu();
        buildIndexMenu();
        buildDocumentMenu();
        buildGridFsMenu();
        buildViewMenu();
        buildHelpMenu();
        removeEmptyMenuItems();
    }

    /**
     * addDatabaseItem and manageSqlConnectionsItem stay local and reach only the ConnectionTab
     * listener. The other items go into fields for outside enabling.
     */
    void buildFileMenu()
    {
        Menu fileMenu = createTopMenu("&File");

        // The returned item is not kept. Its initial enabled state is the standalone flag.
        createConnectItem(standalone, fileMenu);
        ContextMenuHelper.addSeparator(fileMenu);

        ToggleButton addDatabaseItem = createAddDatabaseItem(fileMenu);

        ContextMenuHelper.addSeparator(fileMenu);

        intelliShellItem = createOpenIntelliShellItem(fileMenu);
        openSqlItem = createOpenSqlItem(fileMenu);
        openTasksItem = createOpenTasksItem(fileMenu);
        // The Query Manager item is not stored, so none of the setters can switch it.
        createOpenQueryManagerItem(fileMenu);
        searchValuesItem = createSearchInValuesItem(fileMenu);
        ToggleButton manageSqlConnectionsItem = createManageSqlConnectionsItem(fileMenu);

        ContextMenuHelper.addSeparator(fileMenu);

        loadMenuItem = createLoadMenu(fileMenu);
        saveMenuItem = createSaveMenu(fileMenu);

        ContextMenuHelper.addSeparator(fileMenu);
        // The else branch sets the field to null explicitly. Without it, a rebuild for an edition
        // without charts would leave the field pointing at the disposed item from the earlier
        // build.
        if (AppInfo.hasFeature(EditionFeature.SERVER_STATUS_CHARTS))
        {
            serverStatusChartsItem = new ToggleButton(fileMenu, SWT.PUSH);
            serverStatusChartsItem.setText("Server Status &Charts");
            serverStatusChartsItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> appWindow.openServerStatusCharts()));
        }
        else
        {
            serverStatusChartsItem = null;
        }

        // Server Status and Server Build Info are added whatever the edition.
        serverStatusItem = new ToggleButton(fileMenu, SWT.PUSH);
        serverStatusItem.setText("Server Stat&us");
        serverStatusItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> appWindow.openServerStatus()));

        serverBuildInfoItem = new ToggleButton(fileMenu, SWT.PUSH);
        serverBuildInfoItem.setText("Server &Build Info");
        serverBuildInfoItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> appWindow.openServerInfo()));

        // The application name is used only on the macOS standalone path, where it is passed to
        // the application-menu hook.
        addQuitOrExitItem(standalone, fileMenu, AppInfo.getName() + " for MongoDB");

        fileMenu.addMenuListener(new ConnectionTab(this, addDatabaseItem, fileMenu, manageSqlConnectionsItem));
    }

    /**
     * Swaps an item for one of another style at the same position, keeping its text. The index and
     * text must be read before dispose, since a disposed widget cannot be queried. oldItem must
     * belong to menu, or indexOf yields -1.
     */
    private ToggleButton replaceItem (Menu menu, ToggleButton oldItem, int style)
    {
        int index = asList(menu.getItems()).indexOf(oldItem);
        String text = oldItem.getText();
        oldItem.dispose();

        ToggleButton newItem = new ToggleButton(menu, style, index);
        newItem.setText(text);
        return newItem;
    }

    /**
     * Copy items come first. Preferences and its separator are added only off macOS, so
     * preferencesItem reaches the listener as null on a Mac.
     */
    void buildEditMenu()
    {
        Menu editMenu = createTopMenu("&Edit");

        MenuItem valueAsTextItem = createCopyValueAsTextItem(editMenu);
        // The three copy items share ShowDocsListener; only the ValueDisplayMode passed in tells
        // them apart.
        MenuItem copyValueItem = createDocsViewItem(editMenu, "Copy Val&ue", ValueDisplayMode.VALUE);
        MenuItem copyFieldItem = createDocsViewItem (editMenu, "Copy &Field", ValueDisplayMode.FIELD);
        MenuItem copyFieldPathItem = createDocsViewItem (editMenu, "Copy Field &Path", ValueDisplayMode.FIELD_PATH);
        MenuItem copyDocumentItem = createCopyDocumentItem(editMenu);
        MenuItem pasteDocumentItem = createPasteDocumentItem(editMenu);

        ToggleButton preferencesItem = null;
        if (!Platform.isMac())
        {
            ContextMenuHelper.addSeparator(editMenu);
            preferencesItem = createPreferencesItem(editMenu);
        }

        editMenu.addMenuListener(new EditMenuListener(this, editMenu,
                preferencesItem,
                valueAsTextItem, copyValueItem, copyFieldItem, copyFieldPathItem, copyDocumentItem, pasteDocumentItem));
    }

    /**
     * Factories gated by COPY_CONNECTION_TREE_ITEMS, AGGREGATION_EDITOR, USERS_TAB, ROLES_TAB,
     * QUERY_PROFILER or CURRENT_OPERATIONS may return null, and those nulls are passed on to the
     * listener as they are.
     */
    void buildDatabaseMenu()
    {
        Menu databaseMenu = createTopMenu("&Database");

        // A second Add Database item, separate from the File menu's own. Each is given to its own
        // menu's listener.
        ToggleButton databaseAddDatabaseItem = createAddDatabaseItem(databaseMenu);

        ContextMenuHelper.addSeparator(databaseMenu);

        ToggleButton databaseCopyItem = createDatabaseCopyItem(databaseMenu);
        ToggleButton databaseCopyAllItem = createCopyAllCollectionsItem(databaseMenu);
        ToggleButton databasePasteDocumentsItem = createPasteCollectionItem(databaseMenu);
        ToggleButton databasePasteCollectionItem = createPasteCollectionItem(databaseMenu);
        ToggleButton databaseExportItem = createExportItem(databaseMenu, "&Export Collections...");
        ToggleButton databaseImportItem = createImportItem(databaseMenu, "&Import Collections...");

        ContextMenuHelper.addSeparator(databaseMenu);
        ToggleButton databaseDropDatabase = createDropDatabaseItem(databaseMenu);

        ContextMenuHelper.addSeparator(databaseMenu);
        ToggleButton databaseAddCollection = createAddCollectionItem(databaseMenu);
        ToggleButton databaseAddView = createAddViewItem(databaseMenu);
        ToggleButton databaseAddGridFsBucketItem = createAddGridFsBucketItem(databaseMenu);

        ContextMenuHelper.addSeparator(databaseMenu);
        ToggleButton databaseManageUsersItem = createManageUsersItem(databaseMenu);
        ToggleButton databaseManageRolesItem = createManageRolesItem(databaseMenu);
        MenuItem databaseStoredFunctionsItem = createStoredFunctionsItem(databaseMenu);

        ContextMenuHelper.addSeparator(databaseMenu);
        ToggleButton databaseStatisticsItem = createDatabaseStatisticsItem(databaseMenu);
        // The profiler item carries a telemetry callback that names the menu it came from; the
        // Collection menu passes the collection variant.
        ToggleButton queryProfilerItem = createQueryProfilerItem(databaseMenu, () -> Telemetry.INSTANCE.logQueryProfilerFromShellMenuDatabase());
        ToggleButton collectionStatisticsItem = createCollectionStatisticsItem(databaseMenu);

        ContextMenuHelper.addSeparator(databaseMenu);
        MenuItem databaseCurrentItem = createCurrentOperationsItem(databaseMenu);

        // This trailing separator is removed again by removeEmptyMenuItems, which trims one
        // trailing separator per menu.
        ContextMenuHelper.addSeparator(databaseMenu);

        databaseMenu.addMenuListener(new DatabaseMenuShownAdapter(this,
                databaseAddDatabaseItem, databaseCopyAllItem, databasePasteCollectionItem,
                databaseExportItem, databaseImportItem, databaseCopyItem, databasePasteDocumentsItem, databaseDropDatabase,
                databaseAddCollection, databaseAddView, databaseAddGridFsBucketItem, databaseManageUsersItem, databaseManageRolesItem, databaseStoredFunctionsItem, databaseStatisticsItem, queryProfilerItem, collectionStatisticsItem, databaseCurrentItem));
    }

    /**
     * Only the three opener items and the Visual Query Builder item are stored in fields.
     * Everything else is local and reaches the CollectionMenuShownAdapter, together with the menu
     * itself as the last argument.
     */
    void buildCollectionMenu()
    {
        Menu collectionMenu = createTopMenu("Co&llection");

        openCollectionTabItem = createOpenCollectionTabItem(collectionMenu);
        aggregationEditorItem = createAggregationEditorItem(collectionMenu);
        mapReduceItem = createMapReduceItem(collectionMenu);

        ContextMenuHelper.addSeparator(collectionMenu);
        ToggleButton insertDocumentItem = createInsertDocumentItem(collectionMenu);
        MenuItem updateDialogItem = createUpdateDialogItem(collectionMenu);
        MenuItem deleteDialogItem = createDeleteDialogItem(collectionMenu);

        ContextMenuHelper.addSeparator(collectionMenu);
        visualQueryBuilderItem = createVisualQueryBuilderItem(collectionMenu);

        ContextMenuHelper.addSeparator(collectionMenu);
        ToggleButton collectionExportItem = createExportItem(collectionMenu, "&Export...");
        ToggleButton collectionImportItem = createImportItem(collectionMenu, "&Import...");
        ToggleButton collectionCopyItem = createCopyCollectionItem(collectionMenu);

        ContextMenuHelper.addSeparator(collectionMenu);
        ToggleButton addIndexItem = createAddIndexItem(collectionMenu, "Add &Index...");
        ToggleButton addValidatorItem = createAddValidatorItem(collectionMenu);
        ToggleButton addViewItemHere = createAddViewHereItem(collectionMenu);

        ContextMenuHelper.addSeparator(collectionMenu);
        ToggleButton queryProfilerItem = createQueryProfilerItem(collectionMenu, () -> Telemetry.INSTANCE.logQueryProfilerFromShellMenuCollection());
        ToggleButton statsItem = createShowCollectionStatsItem(collectionMenu);
        // Mask and Reschema come from createFeatureItem, which checks the feature attached to the
        // ImportType rather than a fixed EditionFeature.
        ToggleButton maskItem = createFeatureItem(collectionMenu, "&Mask Collection/View", IconName.DataMasking, ImportType.DATA_MASKING);
        ToggleButton schemaItem = createAnalyzeSchemaItem(collectionMenu);

        ToggleButton reschemaItem = createFeatureItem(collectionMenu, "Reschema...", IconName.Reschema, ImportType.RESCHEMA);

        ToggleButton compareItem = createCompareItem(collectionMenu);

        ContextMenuHelper.addSeparator(collectionMenu);
        ToggleButton renameCollectionItem = createRenameCollectionItem(collectionMenu);
        ToggleButton duplicateCollectionItem = createDuplicateCollectionItem(collectionMenu);
        ToggleButton clearCollectionItem = createClearCollectionItem(collectionMenu);
        ToggleButton deleteCollectionItem = createDropCollectionItem(collectionMenu);

        collectionMenu.addMenuListener(new CollectionMenuShownAdapter(this,
                insertDocumentItem, updateDialogItem, deleteDialogItem,
                collectionExportItem, collectionImportItem, collectionCopyItem, addIndexItem, addValidatorItem,
                addViewItemHere, statsItem, maskItem, schemaItem, queryProfilerItem,
                reschemaItem, compareItem,
                renameCollectionItem, duplicateCollectionItem, clearCollectionItem, deleteCollectionItem,
                collectionMenu));
    }

    /**
     * None of the Index menu items is kept in a field. The whole set reaches the
     * IndexMenuShownListener, and only Copy Index can be null.
     */
    void buildIndexMenu()
    {
        Menu indexMenu = createTopMenu("&Index");

        ToggleButton editIndexItem = createEditIndexItem(indexMenu, "&Edit Index...");
        ToggleButton viewDetailsItem = createViewDetailsItem(indexMenu);
        ToggleButton copyIndexItem = createCopyIndexItem(indexMenu);
        ToggleButton dropIndexItem = createDropIndexItem(indexMenu);
        ToggleButton hideIndexItem = createHideIndexItem(indexMenu);
        ToggleButton unhideIndexItem = createUnhideIndexItem(indexMenu);

        indexMenu.addMenuListener(new IndexMenuShownListener(this,
                editIndexItem, viewDetailsItem, copyIndexItem,
                dropIndexItem, hideIndexItem, unhideIndexItem));
    }

    /**
     * Every item except JSON view, JSON edit and delete is gated by its own field-editing feature
     * and may be null. The menu is passed to its listener along with the items.
     */
    void buildDocumentMenu()
    {
        Menu documentMenu = createTopMenu("Docu&ment");

        MenuItem editValueTypeItem = createEditValueTypeItem(documentMenu);
        MenuItem removeFieldItem = createRemoveFieldItem(documentMenu);
        MenuItem renameFieldItem = createRenameFieldItem(documentMenu);
        MenuItem addFieldItem = createAddFieldItem(documentMenu);

        ContextMenuHelper.addSeparator(documentMenu);
        MenuItem viewJsonItem = createViewJsonItem(documentMenu);
        MenuItem editJsonItem = createEditJsonItem(documentMenu);

        ContextMenuHelper.addSeparator(documentMenu);
        MenuItem deleteDocumentItem = createDeleteDocumentItem(documentMenu);

        documentMenu.addMenuListener(new DocumentMenuListener(this, documentMenu,
                deleteDocumentItem,
                removeFieldItem, editJsonItem,
                viewJsonItem, addFieldItem, renameFieldItem, editValueTypeItem));
    }

    /**
     * Without GRIDFS_TAB, the open, file and add-files entries are all null, leaving this menu
     * with separators and any bucket items.
     */
    void buildGridFsMenu()
    {
        Menu gridFsMenu = createTopMenu("&GridFS");

        ToggleButton openGridFsViewItem = createOpenGridFsViewItem (gridFsMenu);

        ContextMenuHelper.addSeparator(gridFsMenu);

        MenuItem viewFileItem = createViewFileItem(gridFsMenu);
        MenuItem renameFileItem = createRenameFileItem(gridFsMenu);
        MenuItem editMetaDataItem = createEditMetaDataItem(gridFsMenu);
        MenuItem saveToDiskItem = createSaveToDiskItem(gridFsMenu);
        MenuItem removeFilesItem = createRemoveFilesItem(gridFsMenu);

        ContextMenuHelper.addSeparator(gridFsMenu);

        MenuItem addFilesItem = createAddFilesItem(gridFsMenu);

        ContextMenuHelper.addSeparator(gridFsMenu);

        ToggleButton copyBucketItem = createCopyBucketItem(gridFsMenu);
        ToggleButton dropBucketItem = createDropBucketItem(gridFsMenu);

        gridFsMenu.addMenuListener(new GridFsMenuListener(this, openGridFsViewItem,
                viewFileItem, renameFileItem, editMetaDataItem, saveToDiskItem, removeFilesItem,
                addFilesItem, copyBucketItem, dropBucketItem, gridFsMenu));
    }

    void buildViewMenu()
    {
        Menu viewMenu = createTopMenu("&View");

        // Refresh View is the only refresh entry kept in a field. Refresh Document and the step
        // items stay local and go to the ViewMenuShowListener.
        refreshViewItem = createRefreshViewItem(viewMenu);

        ToggleButton refreshDocumentItem = createRefreshDocumentItem (viewMenu);

        ContextMenuHelper.addSeparator(viewMenu);

        ToggleButton stepIntoColumnItem = createStepIntoColumnItem(viewMenu);
        ToggleButton stepIntoCellItem = createStepIntoCellItem(viewMenu);
        ToggleButton stepOutItem = createStepOutItem(viewMenu);

        ContextMenuHelper.addSeparator(viewMenu);

        treeViewItem = createTreeViewItem(viewMenu);
        tableViewItem = createTableViewItem(viewMenu);
        jsonViewItem = createJsonViewItem(viewMenu);

        // Runs only after all three radio items exist, since each listener updates the selection
        // of all three.
        addViewSelectionListeners(treeViewItem, tableViewItem, jsonViewItem);

        ContextMenuHelper.addSeparator(viewMenu);

        nextTabItem = createNextTabItem(viewMenu);
        previousTabItem = createPreviousTabItem(viewMenu);
        closeTabItem = createCloseTabItem(viewMenu);
        closeTabNoPromptItem = createCloseTabNoPromptItem(viewMenu);

        ContextMenuHelper.addSeparator(viewMenu);

        splitVerticalItem = createSplitVerticalItem(viewMenu);
        splitHorizontalItem = createSplitHorizontalItem(viewMenu);

        ContextMenuHelper.addSeparator(viewMenu);

        historyManagerItem = createHistoryManagerItem(viewMenu);

        ContextMenuHelper.addSeparator(viewMenu);

        // The global toolbar toggle is created last in the View menu and is handed only to the
        // menu listener.
        ToggleButton toggleGlobalToolbarItem = createShowGlobalToolbarItem (viewMenu);

        viewMenu.addMenuListener(new ViewMenuShowListener(this, viewMenu, toggleGlobalToolbarItem, refreshDocumentItem, stepIntoColumnItem, stepIntoCellItem, stepOutItem));
    }

    void buildHelpMenu()
    {
        Menu helpMenu = createTopMenu("&Help");

        // Every edition gets My License first; About follows off macOS only.
        createLicenseItem(helpMenu);

        if (AppInfo.getLicense().hasLicense())
        {
        }

        // On a macOS standalone build, the About adapter is hooked into the application menu by
        // addQuitOrExitItem instead.
        if (!Platform.isMac())
        {
            ContextMenuHelper.addSeparator(helpMenu);
            createAboutItem(helpMenu);
        }

        ContextMenuHelper.addSeparator(helpMenu);

        // The item is synced with the Quickstart-on-startup preference right after creation, so it
        // starts disabled when that preference is off.
        quickstartItem = createQuickstartItem(helpMenu);
        updateQuickstartItem();

        createWhatsNewItem(helpMenu);
        createCheckUpdatesItem(helpMenu);

        // The three support links appear only when the global toolbar setting reads exactly "B".
        if (AppSettings.getInstance().getToolbarSetting(ToolbarSetting.GlobalToolbar).equals("B"))
        {
            ContextMenuHelper.addSeparator(helpMenu);
            createHelpLinkItem(helpMenu, "Contact Support", DocUrls.CONTACT_SUPPORT);
            createHelpLinkItem(helpMenu, "Submit a Feature Request", DocUrls.FEATURE_REQUEST);
            createHelpLinkItem(helpMenu, "Submit Feedback", DocUrls.FEEDBACK);
        }

        ContextMenuHelper.addSeparator(helpMenu);

        // The tutorials cascade sits between the separator and the Knowledge Base link.
        addInAppTutorialsMenu(helpMenu);

        createHelpLinkItem(helpMenu, "Knowledge Base", DocUrls.KNOWLEDGE_BASE);
        ContextMenuHelper.addSeparator(helpMenu);
        createHelpLinkItem(helpMenu, "How to Set Up Your Datamill Licenses", DocUrls.LICENSE_SETUP);
        createHelpLinkItem(helpMenu, "Getting Started with " + AppInfo.getName(), DocUrls.GETTING_STARTED);
        createHelpLinkItem(helpMenu, "How to Query MongoDB with SQL", DocUrls.QUERY_WITH_SQL);
        createHelpLinkItem(helpMenu, "Migration From SQL", DocUrls.MIGRATION_FROM_SQL);
    }

    /**
     * Removes empty menus from the menubar by using {@code dispose()} on their {@code MenuItem}.
     * An empty menu would contain either just a separator as its last item or no items at all.
     */
    public void removeEmptyMenuItems ()
    {
        // getItems returns an array, so disposing entries inside the loop does not disturb the
        // iteration.
        for (MenuItem topMenuItem : menuBar.getItems())
        {
            // Every top entry built by createSubMenu is a cascade, so in practice this check
            // passes for all of them.
            if ((topMenuItem.getStyle() & SWT.CASCADE) != 0) // Only handle nested menus
            {
                Menu menu = topMenuItem.getMenu();

                // Remove redundant trailing separator line
                if (menu.getItemCount() != 0)
                {
                    MenuItem lastMenuItem = menu.getItem(menu.getItemCount() - 1);
                    if ((lastMenuItem.getStyle() & SWT.SEPARATOR) != 0)
                    {
                        // Only one separator is trimmed per call. A menu whose feature-gated items
                        // were all null can end as [separator, separator], keep one separator, and
                        // still count as non-empty.
                        lastMenuItem.dispose();
                    }
                }

                if (menu.getItemCount() == 0) // No items left, so remove menu entry.
                {
                    topMenuItem.dispose();
                }
            }
        }
    }

    /**
     * The disposed check matters after a rebuild: the field can still hold the item of a bar that
     * refreshMenus has since cleared.
     */
    public void updateQuickstartItem()
    {
        if (WidgetUtils.isNullOrDisposed(quickstartItem)) return;

        quickstartItem.setEnabled(AppSettings.getInstance().isQuickstartOnStartupEnabled());
        if (!quickstartItem.getEnabled())
        {
            // The tooltip is only set on the disabled path here.
            quickstartItem.setToolTipText("Disabled in Preferences");
        }
    }

    /**
     * Maps one snapshot of the active tab to the stored items. Order matters:
     * setLoadSaveMenusEnabled may turn the Load cascade off, and setLoadFileEnabled and
     * setLoadQueryEnabled can only turn it back on. Example with only scriptLoadable true: the
     * Load and Save cascades go off and Load file stays off, but Load query turns on, relabeled
     * "&Load script", and re-enables the Load cascade.
     */
    public void applyState(MenuState state)
    {
        setOpenCollectionTabEnabled(state.canOpenCollectionTab);
        setAggregationEditorEnabled(state.canOpenAggregationEditor);
        setIntelliShellEnabled(state.canOpenIntelliShell);
        setMapReduceEnabled(state.canOpenMapReduce);
        setVisualQueryBuilderEnabled(state.canShowVisualQueryBuilder);
        // Example: an active aggregation editor with no recorded history still enables History
        // Manager.
        setHistoryManagerEnabled(state.hasHistory || state.canOpenIntelliShell || state.hasQueryHistory || state.canOpenAggregationEditor);
        setRefreshViewEnabled(state.canRefreshView);
        // Any of the four editor-tab kinds enables both cascades; the entries inside are then set
        // one by one below.
        setLoadSaveMenusEnabled(state.fileTabActive || state.queryTabActive || state.scriptTabActive || state.taskTabActive);
        setSaveFileMenusEnabled(state.fileTabActive);
        // Both query and script tabs enable saving. Only the script flag switches the labels to
        // the script wording.
        setSaveQueryEnabled(state.queryTabActive || state.scriptTabActive, state.scriptTabActive);
        setLoadFileEnabled(state.fileTabActive || state.queryLoadable || state.scriptLoadable);
        // Example: an active query tab with nothing loadable enables Load query with the query
        // label; an active script tab uses the script label instead.
        setLoadQueryEnabled(state.queryTabActive || state.scriptTabActive || state.queryLoadable || state.scriptLoadable, state.scriptTabActive || state.scriptLoadable);
        setTasksEnabled(state.taskTabActive);
        // All three view radios share the single viewModesAvailable flag.
        setViewModesEnabled(state.viewModesAvailable);
    }

    public void setOpenCollectionTabEnabled(boolean b)
    {
        WidgetUtils.setEnabled(openCollectionTabItem, b);
    }

    public void setAggregationEditorEnabled(boolean b)
    {
        WidgetUtils.setEnabled(aggregationEditorItem, b);
    }

    public void setIntelliShellEnabled(boolean b)
    {
        WidgetUtils.setEnabled(intelliShellItem, b);
    }

    public void setOpenSqlEnabled(boolean b)
    {
        WidgetUtils.setEnabled(openSqlItem, b);
    }

    public void setOpenTasksEnabled(boolean b)
    {
        WidgetUtils.setEnabled(openTasksItem, b);
    }

    public void setMapReduceEnabled(boolean b)
    {
        WidgetUtils.setEnabled(mapReduceItem, b);
    }

    public void setVisualQueryBuilderEnabled(boolean b)
    {
        WidgetUtils.setEnabled(visualQueryBuilderItem, b);
    }

    public void setHistoryManagerEnabled(boolean b)
    {
        WidgetUtils.setEnabled(historyManagerItem, b);
    }

    /**
     * Switches only the two cascade entries. The items inside keep their own states, which are set
     * by the methods below.
     */
    public void setLoadSaveMenusEnabled(boolean b)
    {
        WidgetUtils.setEnabled(loadMenuItem, b);
        WidgetUtils.setEnabled(saveMenuItem, b);
    }

    /**
     * Save file and Save file as always switch together.
     */
    public void setSaveFileMenusEnabled(boolean b)
    {
        WidgetUtils.setEnabled(saveFileItem, b);
        WidgetUtils.setEnabled(saveFileAsItem, b);
    }

    /**
     * A true value also forces the parent Load cascade on, so its submenu can be reached. A false
     * value leaves the cascade as it is, because query or task loading may still need it.
     */
    public void setLoadFileEnabled(boolean b)
    {
        if (b) WidgetUtils.setEnabled(loadMenuItem, true);
        WidgetUtils.setEnabled(loadFileItem, b);
    }

    /**
     * enable drives both save entries; js picks their labels. Example: (true, true) gives enabled
     * "&Save script" and "Save script &as".
     */
    public void setSaveQueryEnabled(boolean enable, boolean js)
    {
        WidgetUtils.setEnabled(saveQueryItem, enable);
        WidgetUtils.setEnabled(saveQueryAsItem, enable);
        WidgetUtils.setText(saveQueryItem, js ? "&Save script" : "&Save query");
        WidgetUtils.setText(saveQueryAsItem, js ? "Save script &as" : "Save query &as");
    }

    /**
     * fromEmpty enables Load query and, when true, its parent cascade; fromEditor only picks the
     * label. Example: (true, false) gives an enabled "&Load query" and an enabled Load cascade.
     */
    public void setLoadQueryEnabled(boolean fromEmpty, boolean fromEditor)
    {
        if (fromEmpty) WidgetUtils.setEnabled(loadMenuItem, true);
        WidgetUtils.setEnabled(loadQueryItem, fromEmpty);
        WidgetUtils.setText(loadQueryItem, fromEditor ? "&Load script" : "&Load query");
    }

    /**
     * Load, save and save-as for tasks follow one flag. In applyState that flag is taskTabActive.
     */
    public void setTasksEnabled(boolean b)
    {
        WidgetUtils.setEnabled(loadTaskItem, b);
        WidgetUtils.setEnabled(saveTaskItem, b);
        WidgetUtils.setEnabled(saveTaskAsItem, b);
    }

    public void setViewModesEnabled(boolean b)
    {
        WidgetUtils.setEnabled(treeViewItem, b);
        WidgetUtils.setEnabled(tableViewItem, b);
        WidgetUtils.setEnabled(jsonViewItem, b);
    }

    public void setRefreshViewEnabled(boolean b)
    {
        WidgetUtils.setEnabled(refreshViewItem, b);
    }

    /**
     * navigate covers close, close without prompt, previous and next; split covers both split
     * directions on its own.
     */
    public void setNavigationEnabled(boolean navigate, boolean split)
    {
        WidgetUtils.setEnabled(closeTabItem, navigate);
        WidgetUtils.setEnabled(closeTabNoPromptItem, navigate);
        WidgetUtils.setEnabled(previousTabItem, navigate);
        WidgetUtils.setEnabled(nextTabItem, navigate);
        WidgetUtils.setEnabled(splitHorizontalItem, split);
        WidgetUtils.setEnabled(splitVerticalItem, split);
    }

    /**
     * Same as setNavigationEnabled, except that both split items are always turned off.
     */
    public void setNavigationEnabledNoSplit(boolean navigate)
    {
        WidgetUtils.setEnabled(closeTabItem, navigate);
        WidgetUtils.setEnabled(closeTabNoPromptItem, navigate);
        WidgetUtils.setEnabled(previousTabItem, navigate);
        WidgetUtils.setEnabled(nextTabItem, navigate);
        WidgetUtils.setEnabled(splitHorizontalItem, false);
        WidgetUtils.setEnabled(splitVerticalItem, false);
    }

    /**
     * The item listeners below read the host field when they fire, so a new host takes effect for
     * existing items without a rebuild.
     */
    public void setHost (Editor host)
    {
        this.host = host;
    }

    /**
     * Builds the menu bar of the main window's own shell, before its tab area exists.
     */
    public void attach (Shell window)
    {
        // Builds the bar on the window passed in rather than on the host's shell, so it works
        // while host is still unset.
        buildMenuBar(window);
    }

    public void setTabArea (TabArea tabArea)
    {
        // A TabArea is accepted as the host directly, which makes it an Editor.
        setHost(tabArea);
    }

    /**
     * Enables the top-level menus whose actions the mask allows; File, View and Help stay as they
     * are, and so does Edit, whose items its own listener sets (Preferences always on).
     */
    public void applyMask (ActionMask mask)
    {
        // The mask is stored first so later refresh calls use it. GridFS follows the COLLECTION
        // group; there is no GridFS group of its own.
        this.mask = mask;
        setTopMenuEnabled("&Database", mask.allows(ActionMask.Group.DATABASE));
        setTopMenuEnabled("Co&llection", mask.allows(ActionMask.Group.COLLECTION));
        setTopMenuEnabled("&Index", mask.allows(ActionMask.Group.INDEX));
        setTopMenuEnabled("Docu&ment", mask.allows(ActionMask.Group.DOCUMENT));
        setTopMenuEnabled("&GridFS", mask.allows(ActionMask.Group.COLLECTION));
    }

    public void setEditEnabled (boolean enabled)
    {
        setTopMenuEnabled("&Edit", enabled);
    }

    public void setViewEnabled (boolean enabled)
    {
        setTopMenuEnabled("&View", enabled);
    }

    /**
     * Next and previous tab need more than one tab in the focused control.
     */
    public void setMultipleTabs (boolean multiple)
    {
        // Only next and previous tab are switched; the close items are left to the navigation
        // setters.
        WidgetUtils.setEnabled(nextTabItem, multiple);
        WidgetUtils.setEnabled(previousTabItem, multiple);
    }

    public void refreshConnectionItems (boolean enabled)
    {
        // Despite the name, this switches the whole File top menu, not single items.
        setTopMenuEnabled("&File", enabled);
    }

    public void refreshEditItems (boolean enabled)
    {
        setTopMenuEnabled("&Edit", enabled);
    }

    public void refreshViewItems (boolean enabled)
    {
        setTopMenuEnabled("&View", enabled);
    }

    public void refreshToolsItems (boolean enabled)
    {
        // Tools covers four top menus. Example: enabled true with a mask that forbids INDEX turns
        // Collection, Document and GridFS on and leaves Index off.
        setTopMenuEnabled("Co&llection", enabled && mask.allows(ActionMask.Group.COLLECTION));
        setTopMenuEnabled("&Index", enabled && mask.allows(ActionMask.Group.INDEX));
        setTopMenuEnabled("Docu&ment", enabled && mask.allows(ActionMask.Group.DOCUMENT));
        setTopMenuEnabled("&GridFS", enabled && mask.allows(ActionMask.Group.COLLECTION));
    }

    public void refreshDatabaseItems (boolean enabled)
    {
        // Database is handled apart from the tools group but gets the same AND with the stored
        // mask.
        setTopMenuEnabled("&Database", enabled && mask.allows(ActionMask.Group.DATABASE));
    }

    public void refreshHelpItems (boolean enabled)
    {
        setTopMenuEnabled("&Help", enabled);
    }

    /**
     * Matches by exact title, mnemonic ampersand included, so each caller's string must equal the
     * one given to createTopMenu. A menu pruned by removeEmptyMenuItems is simply not found, and
     * nothing happens.
     */
    private void setTopMenuEnabled (String title, boolean enabled)
    {
        if (menuBar == null || menuBar.isDisposed()) return;
        for (MenuItem item : menuBar.getItems())
        {
            if (title.equals(item.getText())) item.setEnabled(enabled);
        }
    }

    protected Menu createTopMenu (String title)
    {
        // Requires menuBar to be built; the new cascade is appended after the existing top
        // entries.
        return createSubMenu(menuBar, title);
    }

    public boolean isShellReady()
    {
        // False both before any host is set and while the host reports it is not ready.
        return host != null && host.isReady();
    }

    //---------------------------------

    public KeyBindings getShortcutTable()
    {
        return shortcutTable;
    }

    //---------------------------------

    protected ToggleButton createConnectItem (boolean isStandalone, Menu menu)
    {
        // Connect is bound to its command in the shared table like the other bound items, and
        // starts enabled only in standalone mode.
        ToggleButton connectItem = createItem(menu, "Co&nnect...");
        ActionIdBinder.bind(connectItem, CommandId.MAIN_MENU_FILE_CONNECT, shortcutTable);
        connectItem.addSelectionListener(new ConnectListener(this));
        connectItem.setEnabled(isStandalone);

        return connectItem;
    }

    protected ToggleButton createLoadMenu (Menu fileMenu)
    {
        // The submenu entries are stored into fields here as a side effect. Any of them may be
        // null per feature, yet the Load cascade is created regardless.
        Menu loadSubMenu = new Menu(fileMenu);
        ToggleButton loadMenuItem = new ToggleButton(fileMenu, SWT.CASCADE);
        loadMenuItem.setImage(IconFactory.getImage(IconName.Open));
        loadMenuItem.setText("&Load");
        loadMenuItem.setMenu(loadSubMenu);
        loadQueryItem = createLoadQueryItem(loadSubMenu);
        loadFileItem = createLoadFileItem(loadSubMenu);
        loadTaskItem = createLoadTaskItem(loadSubMenu);
        return loadMenuItem;
    }

    protected ToggleButton createSaveMenu (Menu fileMenu)
    {
        // The two separators stay even when the query or task entries are null, because pruning
        // only looks at the top menus.
        Menu saveSubMenu = new Menu(fileMenu);
        ToggleButton saveMenuItem = new ToggleButton(fileMenu, SWT.CASCADE);
        saveMenuItem.setImage(IconFactory.getImage(IconName.Save));
        saveMenuItem.setText("&Save");
        saveMenuItem.setMenu(saveSubMenu);
        saveQueryItem = createSaveQueryItem(saveSubMenu);
        saveQueryAsItem = createSaveQueryAsItem(saveSubMenu);
        ContextMenuHelper.addSeparator(saveSubMenu);
        saveFileItem = createSaveFileItem(saveSubMenu);
        saveFileAsItem = createSaveFileAsItem(saveSubMenu);
        ContextMenuHelper.addSeparator(saveSubMenu);
        saveTaskItem = createSaveTaskItem(saveSubMenu);
        saveTaskAsItem = createSaveTaskAsItem(saveSubMenu);
        return saveMenuItem;
    }

    protected ToggleButton createLoadFileItem (Menu menu)
    {
        // Load file is not feature-gated, unlike the query and task entries beside it.
        ToggleButton openFileItem = createItem(menu, "&Load file");
        openFileItem.setImage(IconFactory.getImage(IconName.OpenFile));
        openFileItem.addSelectionListener(new LoadFileListener(this));
        ActionIdBinder.bind(openFileItem, CommandId.MAIN_MENU_FILE_OPEN_FILE, shortcutTable);

        return openFileItem;
    }

    protected ToggleButton createLoadQueryItem (Menu menu)
    {
        // A null return keeps loadQueryItem null; the setters that take it then operate on null.
        if (!AppInfo.hasFeature(SAVED_QUERIES_AND_HISTORY)) return null;

        ToggleButton openQueryItem = createItem(menu, "&Load query");
        openQueryItem.setImage(IconFactory.getImage(IconName.Open));
        openQueryItem.addListener(SWT.Selection, event ->
        {
            // The handler is looked up at click time from whatever control has focus, and one
            // WrappingHandler layer is unwrapped first. A handler that is not an
            // ExportPageListener after unwrapping makes the click a no-op.
            ItemHandler handler = host.getFocusedControl().getActiveHandler();
            if (handler instanceof WrappingHandler)
            {
                handler = ((WrappingHandler) handler).getWrappedHandler();
            }

            if (handler instanceof ExportPageListener)
            {
                ((ExportPageListener) handler).loadQuery();
            }
        });
        ActionIdBinder.bind(openQueryItem, CommandId.MAIN_MENU_QUERY_LOAD_QUERY, shortcutTable);

        return openQueryItem;
    }

    protected ToggleButton createLoadTaskItem (Menu menu)
    {
        if (!AppInfo.hasFeature(EditionFeature.TASKS)) return null;

        ToggleButton openTaskItem = createItem(menu, "&Load task");
        openTaskItem.setImage(IconFactory.getImage(IconName.OpenTask));
        openTaskItem.addListener(SWT.Selection, event ->
        {
            // Unlike query loading, there is no unwrapping here, so a TaskHost hidden behind a
            // WrappingHandler is not reached.
            ItemHandler handler = host.getFocusedControl().getActiveHandler();
            if (handler instanceof TaskHost)
            {
                ((TaskHost) handler).loadTask();
            }
        });
        ActionIdBinder.bind(openTaskItem, CommandId.MAIN_MENU_TASK_LOAD_TASK, shortcutTable);

        return openTaskItem;
    }

    protected ToggleButton createSaveFileItem(Menu menu)
    {
        // Not feature-gated; applyState enables it only while a file tab is active.
        ToggleButton saveFileItem = createItem(menu, "&Save file");
        saveFileItem.setImage(IconFactory.getImage(IconName.SaveAsFile));
        saveFileItem.addSelectionListener(new SaveFileListener(this));
        ActionIdBinder.bind(saveFileItem, CommandId.MAIN_MENU_FILE_SAVE_FILE, shortcutTable);

        return saveFileItem;
    }

    protected ToggleButton createSaveFileAsItem(Menu menu)
    {
        ToggleButton saveFileAsItem = createItem(menu, "Save file &as");
        saveFileAsItem.setImage(IconFactory.getImage(IconName.SaveAsFile));
        saveFileAsItem.addSelectionListener(new SelectConnectionListener(this));
        ActionIdBinder.bind(saveFileAsItem, CommandId.MAIN_MENU_FILE_SAVE_FILE_AS, shortcutTable);

        return saveFileAsItem;
    }

    protected ToggleButton createSaveQueryItem (Menu menu)
    {
        if (!AppInfo.hasFeature(SAVED_QUERIES_AND_HISTORY)) return null;

        // The query save entries, like the load entry, resolve the focused handler when clicked,
        // not when built.
        ToggleButton saveQueryItem = createItem(menu, "&Save query");
        saveQueryItem.setImage(IconFactory.getImage(IconName.Save));
        saveQueryItem.addListener(SWT.Selection, event ->
        {
            ItemHandler handler = host.getFocusedControl().getActiveHandler();
            if (handler instanceof TreeOwner)
            {
                ((TreeOwner) handler).isSingleQueryLoaded();
            }
        });
        ActionIdBinder.bind(saveQueryItem, CommandId.MAIN_MENU_QUERY_SAVE_QUERY, shortcutTable);

        return saveQueryItem;
    }

    protected ToggleButton createSaveQueryAsItem(Menu menu)
    {
        if (!AppInfo.hasFeature(SAVED_QUERIES_AND_HISTORY)) return null;

        ToggleButton saveQueryAsItem = createItem(menu, "Save query &as");
        saveQueryAsItem.setImage(IconFactory.getImage(IconName.Save));
        saveQueryAsItem.addListener(SWT.Selection, event ->
        {
            ItemHandler handler = host.getFocusedControl().getActiveHandler();
            if (handler instanceof TreeOwner)
            {
                ((TreeOwner) handler).isReadOnlyView();
            }
        });
        ActionIdBinder.bind(saveQueryAsItem, CommandId.MAIN_MENU_QUERY_SAVE_QUERY_AS, shortcutTable);

        return saveQueryAsItem;
    }

    protected ToggleButton createSaveTaskItem (Menu menu)
    {
        if (!AppInfo.hasFeature(EditionFeature.TASKS)) return null;

        ToggleButton saveTaskItem = createItem(menu, "&Save task");
        saveTaskItem.setImage(IconFactory.getImage(IconName.SaveAsTask));
        saveTaskItem.addListener(SWT.Selection, event ->
        {
            ItemHandler handler = host.getFocusedControl().getActiveHandler();
            if (handler instanceof TaskHost)
            {
               ((TaskHost) handler).saveTask();
            }
        });
        ActionIdBinder.bind(saveTaskItem, CommandId.MAIN_MENU_TASK_SAVE_TASK, shortcutTable);

        return saveTaskItem;
    }

    protected ToggleButton createSaveTaskAsItem (Menu menu)
    {
        if (!AppInfo.hasFeature(EditionFeature.TASKS)) return null;

        ToggleButton saveTaskAsItem = createItem(menu, "Save task &as");
        saveTaskAsItem.setImage(IconFactory.getImage(IconName.SaveAsTask));
        saveTaskAsItem.addListener(SWT.Selection, event ->
        {
            // Only a TaskHost handler reacts; any other focused handler makes the click a no-op.
            ItemHandler handler = host.getFocusedControl().getActiveHandler();
            if (handler instanceof TaskHost)
            {
                ((TaskHost) handler).saveTaskAs();
            }
        });
        ActionIdBinder.bind(saveTaskAsItem, CommandId.MAIN_MENU_TASK_SAVE_TASK_AS, shortcutTable);

        return saveTaskAsItem;
    }

    /**
     * Built with PUSH style directly instead of through createItem, then bound to its value-search
     * command.
     */
    private ToggleButton createSearchInValuesItem (Menu menu)
    {
        if (!AppInfo.hasFeature(VALUE_SEARCH)) return null;

        ToggleButton searchItem = new ToggleButton(menu, SWT.PUSH);
        searchItem.setText("Search in...");
        ActionIdBinder.bind(searchItem, CommandId.MAIN_MENU_FILE_OPEN_VALUESEARCH, shortcutTable);
        searchItem.setImage(IconFactory.getImage(IconName.Search));
        searchItem.addSelectionListener(new SearchInValuesListener(this));

        return searchItem;
    }

    private ToggleButton createManageSqlConnectionsItem(Menu fileMenu)
    {
        if (!AppInfo.hasFeature(EditionFeature.SQL_IMPORT)) return null;

        ToggleButton manageConnectionsItem = new ToggleButton(fileMenu, SWT.PUSH);
        manageConnectionsItem.setText("Manage S&QL Connections");
        // Reaches the window through TabOpener.getCurrent() at click time, not through the
        // appWindow field.
        manageConnectionsItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
                TabOpener.getCurrent().getMongoService().showDefaultVeltaVio()));

        return manageConnectionsItem;
    }

    protected void addQuitOrExitItem (boolean isStandalone, Menu fileMenu, String appName)
    {
        // On macOS in standalone mode, quitting goes through the application menu, so no Exit item
        // is added on that path.
        if (Platform.isMac() && isStandalone)
        {
            // On a repeated buildMenuBar call the hook is not installed again; neither path adds
            // an Exit item then.
            if (menuBuilt) return;

            // On macOS hook into the application menu instead of adding an Exit item
            CocoaUIEnhancer enhancer = new CocoaUIEnhancer(appName);

            ActivateShellAction shellBringer = new ActivateShellAction(this);
            CocoaAboutListener aboutAdapter = new CocoaAboutListener(this);

            // Each check runs only if the previous one still allows quitting. confirmExit comes
            // first, then confirmCloseAll unless the exit-without-confirmation setting is on, and
            // beginExit only at the end. Example: the user accepts the exit prompt but cancels
            // close-all, so doit turns false and beginExit is never called.
            enhancer.hookApplicationMenu(appWindow.getShell().getDisplay(), e ->
            {
                if(e.doit) e.doit= appWindow.confirmExit();
                if(e.doit && !AppSettings.getInstance().isExitWithoutConfirmation()) e.doit = Editor.confirmCloseAll();
                if(e.doit) appWindow.beginExit();
            }, shellBringer, aboutAdapter);
        }
        else
        {
            // Every non-Mac or non-standalone build gets a separator followed by Exit, bound to
            // the exit command.
            ContextMenuHelper.addSeparator(fileMenu);
            ToggleButton exitItem = createItem(fileMenu, "E&xit");
            ActionIdBinder.bind(exitItem, CommandId.MAIN_MENU_FILE_EXIT, shortcutTable);
            exitItem.addSelectionListener(new ExitListener(this));
        }
    }

    protected ToggleButton createPreferencesItem(Menu editMenu)
    {
        ToggleButton preferencesItem = createItem(editMenu, "&Preferences...");
        ActionIdBinder.bind(preferencesItem, CommandId.MAIN_MENU_EDIT_PREFERENCES, shortcutTable);
        preferencesItem.addSelectionListener(new PreferencesListener(this));

        return preferencesItem;
    }
    
    protected ToggleButton createShowGlobalToolbarItem (Menu viewMenu)
    {
        // Bound to the toolbar-toggle command, so its shortcut goes into the shared table.
        ToggleButton showGlobalToolbarItem = createItem(viewMenu, "Show Global Toolbar");
        ActionIdBinder.bind(showGlobalToolbarItem, CommandId.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR, shortcutTable);
        showGlobalToolbarItem.addSelectionListener(new HelpActionListener(this));
        
        return showGlobalToolbarItem;
    }

    protected ToggleButton createHistoryManagerItem(Menu viewMenu)
    {
        if (!AppInfo.hasFeature(SAVED_QUERIES_AND_HISTORY)) return null;

        ToggleButton historyManagerItem = createItem(viewMenu, "History Manager...");
        // Starts disabled; applyState turns it on when any history or query-capable editor is
        // present.
        historyManagerItem.setEnabled(false);
        historyManagerItem.addSelectionListener(new DocumentActionDispatchListener(this));

        return historyManagerItem;
    }

    protected ToggleButton createSplitHorizontalItem(Menu viewMenu)
    {
        ToggleButton splitHorizontalItem = new ToggleButton(viewMenu, SWT.PUSH);
        // Both split items start disabled, and only setNavigationEnabled can turn them on.
        splitHorizontalItem.setEnabled(false);
        splitHorizontalItem.setText("Split Horizontally");
        splitHorizontalItem.addSelectionListener(new SplitHorizontalListener(this));

        return splitHorizontalItem;
    }

    protected ToggleButton createSplitVerticalItem (Menu viewMenu)
    {
        ToggleButton splitVerticalItem = new ToggleButton(viewMenu, SWT.PUSH);
        splitVerticalItem.setEnabled(false);
        splitVerticalItem.setText("Split Vertically");
        splitVerticalItem.addSelectionListener(new SplitVerticalListener(this));

        return splitVerticalItem;
    }

    protected ToggleButton createCloseTabItem(Menu viewMenu)
    {
        ToggleButton closeTabItem = createItem(viewMenu, "C&lose Tab");
        ActionIdBinder.bind(closeTabItem, CommandId.MAIN_MENU_VIEW_CLOSE_TAB, shortcutTable);
        // Close items start disabled until setNavigationEnabled or setNavigationEnabledNoSplit
        // runs.
        closeTabItem.setEnabled(false);
        closeTabItem.addSelectionListener(new CloseTabListener(this));

        return closeTabItem;
    }

    protected ToggleButton createCloseTabNoPromptItem (Menu viewMenu)
    {
        ToggleButton closeTabItem = createItem(viewMenu, "C&lose Tab (No Pro&mpt)");
        ActionIdBinder.bind(closeTabItem, CommandId.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT, shortcutTable);
        closeTabItem.setEnabled(false);
        closeTabItem.addSelectionListener(new CloseTabNoPromptListener(this));

        return closeTabItem;
    }

    protected ToggleButton createNextTabItem(Menu viewMenu)
    {
        ToggleButton nextTabItem = createItem(viewMenu, "Ne&xt Tab");
        // Next and previous tab start disabled. setMultipleTabs and the navigation setters switch
        // them.
        nextTabItem.setEnabled(false);
        ActionIdBinder.bind(nextTabItem, CommandId.MAIN_MENU_VIEW_NEXT_TAB, shortcutTable);
        nextTabItem.addSelectionListener(new FocusTraverseListener(this));

        return nextTabItem;
    }

    protected ToggleButton createPreviousTabItem(Menu viewMenu)
    {
        ToggleButton previousTabItem = createItem(viewMenu, "&Previous Tab");
        previousTabItem.setEnabled(false);
        ActionIdBinder.bind(previousTabItem, CommandId.MAIN_MENU_VIEW_PREVIOUS_TAB, shortcutTable);
        previousTabItem.addSelectionListener(new TraverseActionListener(this));

        return previousTabItem;
    }

    protected ToggleButton createStepOutItem(Menu viewMenu)
    {
        // The step and Refresh Document items get no command binding, so they have no entry in the
        // shortcut table.
        ToggleButton stepOutItem = new ToggleButton(viewMenu, SWT.NONE);
        stepOutItem.setText("Step &Out");
        stepOutItem.addSelectionListener(new StepOutListener(this));

        return stepOutItem;
    }

    protected ToggleButton createStepIntoCellItem(Menu viewMenu)
    {
        ToggleButton stepIntoCellItem = new ToggleButton(viewMenu, SWT.NONE);
        stepIntoCellItem.setText("Step Into &Cell");
        stepIntoCellItem.addSelectionListener(new DocumentViewActionListener(this));

        return stepIntoCellItem;
    }

    protected ToggleButton createStepIntoColumnItem (Menu menu)
    {
        ToggleButton stepIntoColumnItem = new ToggleButton(menu, SWT.NONE);
        stepIntoColumnItem.setText("&Step Into Column");
        stepIntoColumnItem.addSelectionListener(new StepIntoColumnListener(this));

        return stepIntoColumnItem;
    }

    protected ToggleButton createRefreshDocumentItem (Menu menu)
    {
        ToggleButton refreshDocumentItem = new ToggleButton(menu, SWT.NONE);
        refreshDocumentItem.setText("Refres&h Document");
        refreshDocumentItem.addSelectionListener(new PropertiesListener(this));

        return refreshDocumentItem;
    }

    protected ToggleButton createRefreshViewItem (Menu menu)
    {
        ToggleButton refreshViewItem = createItem(menu, "&Refresh View");
        ActionIdBinder.bind(refreshViewItem, CommandId.MAIN_MENU_VIEW_REFRESH_VIEW, shortcutTable);
        // Starts disabled; applyState drives it through canRefreshView.
        refreshViewItem.setEnabled(false);
        refreshViewItem.addSelectionListener(new RefreshViewListener(this));

        return refreshViewItem;
    }

    protected ToggleButton createMinimizeItem (Menu menu)
    {
        ToggleButton minimizeItem = createItem(menu, "&Minimize");
        // Sets a shortcut directly instead of binding a command id. SWT.MOD1 is Command on macOS
        // and Ctrl elsewhere.
        minimizeItem.setShortcut(SWT.MOD1 + 'M', true);
        minimizeItem.addSelectionListener(new MinimizeShellListener(this));

        return minimizeItem;
    }

    protected ToggleButton createFullScreenItem(Menu menu)
    {
        ToggleButton fullScreenItem = createItem(menu, "&Full Screen");
        // macOS adds the MOD1 modifier to F11; every other platform uses plain F11.
        if (Platform.isMac())
        {
            fullScreenItem.setShortcut(SWT.MOD1 + SWT.F11, true);
        }
        else
        {
            fullScreenItem.setShortcut(SWT.F11, true);
        }
        fullScreenItem.addSelectionListener(new FullScreenListener(this));

        return fullScreenItem;
    }

    protected ToggleButton createOpenIntelliShellItem(Menu menu)
    {
        // Each opener here checks its own feature and returns null without it, leaving the
        // matching field null.
        if (!AppInfo.hasFeature(INTELLISHELL)) return null;

        ToggleButton newShellItem = createItem(menu, "Open Inte&lliShell");
        newShellItem.setImage(IconFactory.getImage(IconName.IntelliShell));
        ActionIdBinder.bind(newShellItem, CommandId.MAIN_MENU_FILE_OPEN_INTELLISHELL, shortcutTable);
        newShellItem.addSelectionListener(new IntelliShellListener(this));
        return newShellItem;
    }

    protected ToggleButton createOpenTasksItem(Menu menu)
    {
        if (!AppInfo.hasFeature(TASKS)) return null;

        ToggleButton newTasksItem = createItem(menu, "Open &Tasks");
        newTasksItem.setImage(IconFactory.getImage(IconName.Tasks));
        ActionIdBinder.bind(newTasksItem, CommandId.MAIN_MENU_FILE_OPEN_TASKS, shortcutTable);
        newTasksItem.addSelectionListener(new OpenTasksListener(this));
        return newTasksItem;
    }

    protected ToggleButton createOpenQueryManagerItem(Menu menu)
    {
        if (!AppInfo.hasFeature(SAVED_QUERIES_AND_HISTORY)) return null;

        ToggleButton queryManagerItem = createItem(menu, "Open &Query Manager");
        queryManagerItem.setImage(IconFactory.getImage(IconName.OpenQueryManager));
        // Uses a raw SWT.Selection listener that calls the window directly, with no command
        // binding.
        queryManagerItem.addListener(SWT.Selection, event -> appWindow.openQueryManager());
        return queryManagerItem;
    }

    protected ToggleButton createOpenSqlItem(Menu menu)
    {
        if (!AppInfo.hasFeature(SQL_QUERY)) return null;

        ToggleButton newSqlItem =  createItem(menu, "Open S&QL");
        newSqlItem.setImage(IconFactory.getImage(IconName.SQLQuery));
        ActionIdBinder.bind(newSqlItem, CommandId.MAIN_MENU_FILE_OPEN_SQL, shortcutTable);
        newSqlItem.addSelectionListener(new OpenSqlListener(this));
        return newSqlItem;
    }

    protected ToggleButton createDropDatabaseItem(Menu menu)
    {
        ToggleButton dropDatabaseItem = createItem(menu, "&Drop Database");
        dropDatabaseItem.addSelectionListener(new DropDatabaseListener(this));

        return dropDatabaseItem;
    }

    protected ToggleButton createAddDatabaseItem(Menu menu)
    {
        ToggleButton addDatabaseItem = createItem(menu, "&Add Database...");
        addDatabaseItem.addSelectionListener(new CreateDatabaseListener(this));

        return addDatabaseItem;
    }

    protected ToggleButton createDatabaseCopyItem(Menu menu)
    {
        // Like the other copy and paste items, it exists only with the COPY_CONNECTION_TREE_ITEMS
        // feature.
        if (!AppInfo.hasFeature(COPY_CONNECTION_TREE_ITEMS)) return null;

        ToggleButton copyItem = new ToggleButton(menu, SWT.PUSH);
        copyItem.addSelectionListener(new PropertiesListener2(this));

        return copyItem;
    }

    protected ToggleButton createCopyAllCollectionsItem (Menu menu)
    {
        if (!AppInfo.hasFeature(COPY_CONNECTION_TREE_ITEMS)) return null;

        ToggleButton copyAllItem = createItem(menu, "&Copy All Collections/Views/Buckets");
        copyAllItem.addSelectionListener(new CopyAllCollectionsListener(this));

        return copyAllItem;
    }

    protected ToggleButton createPasteCollectionItem(Menu menu)
    {
        if (!AppInfo.hasFeature(COPY_CONNECTION_TREE_ITEMS)) return null;

        ToggleButton pasteItem = createItem(menu, "&Paste Collection");
        pasteItem.addSelectionListener(new ClearPanelListener(this));

        return pasteItem;
    }

    /**
     * Shared by the Database and Collection menus; only the caption differs between them.
     */
    protected ToggleButton createImportItem(Menu menu, String title)
    {
        ToggleButton importItem = createItem(menu, title);
        importItem.addSelectionListener(new ImportListener(this));

        return importItem;
    }

    protected ToggleButton createDropCollectionItem (Menu menu)
    {
        ToggleButton dropCollectionItem = createItem(menu, "D&rop Collection");
        dropCollectionItem.addSelectionListener(new DropCollectionListener(this));

        return dropCollectionItem;
    }

    protected ToggleButton createClearCollectionItem (Menu menu)
    {
        ToggleButton clearCollectionItem = createItem(menu, "C&lear Collection");
        clearCollectionItem.addSelectionListener(new ClearCollectionListener(this));

        return clearCollectionItem;
    }

    protected ToggleButton createDuplicateCollectionItem (Menu menu)
    {
        ToggleButton duplicateCollectionItem = createItem(menu, "D&uplicate Collection");
        duplicateCollectionItem.addSelectionListener(new DuplicateCollectionListener(this));

        return duplicateCollectionItem;
    }

    protected ToggleButton createRenameCollectionItem (Menu menu)
    {
        ToggleButton renameCollectionItem = createItem(menu, "Rena&me Collection...");
        renameCollectionItem.addSelectionListener(new RenameCollectionListener(this));

        return renameCollectionItem;
    }

    protected ToggleButton createCompareItem(Menu menu)
    {
        // Gated by the compare-and-sync feature and given the compare icon.
        if (!AppInfo.hasFeature(EditionFeature.COMPARE_AND_SYNC)) return null;

        ToggleButton compareItem = createItem(menu, "&Compare To...");
        compareItem.setImage(IconFactory.getImage(IconName.DCS));
        compareItem.addSelectionListener(new CompareListener(this));

        return compareItem;
    }

    protected ToggleButton createAnalyzeSchemaItem (Menu menu)
    {
        if (!AppInfo.hasFeature(SCHEMA_EXPLORER)) return null;

        ToggleButton showDetailsItem = createItem(menu, "&Analyze Schema...");
        showDetailsItem.setImage(IconFactory.getImage(IconName.SchemaExplorer));
        showDetailsItem.addSelectionListener(new ShowDetailsListener(this));

        return showDetailsItem;
    }

    protected ToggleButton createFeatureItem(Menu menu, String name, IconName iconName, ImportType importType)
    {
        // An ImportType without an attached feature is always shown. With a feature, the item
        // exists only when the edition has it.
        if (importType.getAppFeature() != null && !AppInfo.hasFeature(importType.getAppFeature())) return null;

        ToggleButton item = createItem(menu, name);
        item.setImage(IconFactory.getImage(iconName));
        item.addSelectionListener(new ImportTypeActionListener(this, importType));

        return item;
    }

    protected ToggleButton createShowCollectionStatsItem(Menu menu)
    {
        ToggleButton showCollectionStatsItem = createItem(menu, "S&how Collection Statistics");
        showCollectionStatsItem.addSelectionListener(new ShowCollectionStatsListener(this));

        return showCollectionStatsItem;
    }

    protected ToggleButton createAddViewHereItem (Menu menu)
    {
        // Add View here and in the Database menu depends on the aggregation editor feature, not a
        // view-specific one.
        if (!AppInfo.hasFeature(AGGREGATION_EDITOR)) return null;

        ToggleButton addViewItem = createItem(menu, "Add Vie&w Here...");
        addViewItem.addSelectionListener(new AddViewHereListener(this));
        return addViewItem;
    }

    protected ToggleButton createAddValidatorItem (Menu menu)
    {
        if (!AppInfo.hasFeature(ADD_EDIT_VALIDATORS)) return null;

        ToggleButton addValidatorItem = createItem(menu, "Add / Edit &Validator...");
        addValidatorItem.addSelectionListener(new OpenValidatorListener(this));
        return addValidatorItem;
    }

    protected ToggleButton createAddIndexItem (Menu menu, String caption)
    {
        ToggleButton addIndexItem = createItem(menu, caption);
        addIndexItem.addSelectionListener(new AddIndexListener(this));

        return addIndexItem;
    }

    protected ToggleButton createEditIndexItem(Menu menu, String caption)
    {
        ToggleButton editIndexItem = createItem(menu, caption);
        editIndexItem.addSelectionListener(new EditIndexListener(this));

        return editIndexItem;
    }

    protected ToggleButton createCopyCollectionItem(Menu menu)
    {
        if (!AppInfo.hasFeature(COPY_CONNECTION_TREE_ITEMS)) return null;

        ToggleButton copyItem = createItem(menu, "Cop&y Collection");
        copyItem.addSelectionListener(new CopyCollectionListener(this));

        return copyItem;
    }

    protected ToggleButton createExportItem (Menu menu, String caption)
    {
        ToggleButton exportItem = createItem(menu, caption);
        exportItem.addSelectionListener(new ExportListener(this));

        return exportItem;
    }

    protected ToggleButton createVisualQueryBuilderItem (Menu menu)
    {
        if (!AppInfo.hasFeature(VISUAL_QUERY_BUILDER)) return null;

        ToggleButton visualQueryBuilderItem = createItem(menu, "&Show Visual Query Builder");
        ActionIdBinder.bind(visualQueryBuilderItem, CommandId.MAIN_MENU_COLLECTION_TOGGLE_VQB, shortcutTable);
        // Starts disabled; applyState switches it through canShowVisualQueryBuilder.
        visualQueryBuilderItem.setEnabled(false);
        visualQueryBuilderItem.addSelectionListener(new VisualQueryBuilderListener(this));

        return visualQueryBuilderItem;
    }

    protected MenuItem createDeleteDialogItem(Menu menu)
    {
        // Update and delete dialogs are returned as MenuItem, which works because ToggleButton is
        // a MenuItem.
        MenuItem deleteDialogItem = createItem(menu, "Delete Dialog...");
        deleteDialogItem.addSelectionListener(new DeleteDialogListener(this));

        return deleteDialogItem;
    }

    protected MenuItem createUpdateDialogItem(Menu menu)
    {
        MenuItem updateDialogItem = createItem(menu, "Update Dialog...");
        updateDialogItem.addSelectionListener(new ActiveDocumentListener(this));

        return updateDialogItem;
    }

    protected ToggleButton createInsertDocumentItem(Menu menu)
    {
        ToggleButton insertDocumentItem = createItem(menu, "Insert &Document...");
        // Starts disabled; the Collection menu listener receives it with the other items.
        insertDocumentItem.setEnabled(false);
        insertDocumentItem.addSelectionListener(new OpenDocsListener(this));

        return insertDocumentItem;
    }

    protected ToggleButton createMapReduceItem(Menu menu)
    {
        if (!AppInfo.hasFeature(MAP_REDUCE)) return null;

        ToggleButton mapReduceItem = createItem(menu, "Open &Map-Reduce");
        mapReduceItem.setImage(IconFactory.getImage(IconName.MapReduceColor));
        ActionIdBinder.bind(mapReduceItem, CommandId.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE, shortcutTable);
        mapReduceItem.addSelectionListener(new ActiveTabMapReduceListener(this));
        return mapReduceItem;
    }

    protected ToggleButton createAggregationEditorItem(Menu menu)
    {
        if (!AppInfo.hasFeature(AGGREGATION_EDITOR)) return null;

        ToggleButton aggregationEditorItem = createItem(menu, "Open &Aggregation Editor");
        aggregationEditorItem.setImage(IconFactory.getImage(IconName.Aggregation));
        ActionIdBinder.bind(aggregationEditorItem, CommandId.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR, shortcutTable);
        aggregationEditorItem.addSelectionListener(new FocusWindowListener(this));

        return aggregationEditorItem;
    }

    protected ToggleButton createOpenCollectionTabItem(Menu menu)
    {
        // Without COLLECTION_TAB, openCollectionTabItem stays null.
        if (!AppInfo.hasFeature(COLLECTION_TAB)) return null;

        ToggleButton collectionTabItem = createItem(menu, "&Open Collection Tab");
        ActionIdBinder.bind(collectionTabItem, CommandId.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB, shortcutTable);
        ActionIdBinder.bind(collectionTabItem, CommandId.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB, shortcutTable);

        collectionTabItem.addSelectionListener(new OpenCollectionOrViewListener(this));
        collectionTabItem.setImage(IconFactory.getImage(IconName.Collection));

        return collectionTabItem;
    }

    protected ToggleButton createDropIndexItem(Menu menu)
    {
        ToggleButton dropItem = createItem(menu, "&Drop Index");
        dropItem.addSelectionListener(new ToggleListener2(this));

        return dropItem;
    }

    protected ToggleButton createHideIndexItem(Menu menu)
    {
        ToggleButton hideItem = createItem(menu, "&Hide Index");
        hideItem.addSelectionListener(new IndexHideListener(this));

        return hideItem;
    }

    protected ToggleButton createUnhideIndexItem(Menu menu)
    {
        ToggleButton unhideItem = createItem(menu, "&UnHide Index");
        unhideItem.addSelectionListener(new AppWindowToggleListener(this));

        return unhideItem;
    }

    protected ToggleButton createCopyIndexItem(Menu menu)
    {
        // The index menu's only feature-gated entry.
        if (!AppInfo.hasFeature(COPY_CONNECTION_TREE_ITEMS)) return null;

        ToggleButton copyItem = createItem(menu, "Cop&y Index");
        copyItem.addSelectionListener(new CopyIndexListener(this));

        return copyItem;
    }

    protected ToggleButton createViewDetailsItem(Menu menu)
    {
        ToggleButton viewItem = createItem(menu, "&View details");
        viewItem.addSelectionListener(new ViewDetailsListener(this));

        return viewItem;
    }

    protected MenuItem createDeleteDocumentItem(Menu documentsMenu)
    {
        MenuItem deleteItem = createItem(documentsMenu, "&Delete Document");
        deleteItem.addSelectionListener(new DocsViewToggleListener(this));

        return deleteItem;
    }

    protected MenuItem createEditJsonItem(Menu documentsMenu)
    {
        MenuItem editJsonItem = createItem(documentsMenu, "Edit Document (&JSON)...");
        editJsonItem.addSelectionListener(new EditJsonListener(this));

        return editJsonItem;
    }

    protected MenuItem createViewJsonItem(Menu documentsMenu)
    {
        MenuItem viewJsonItem = createItem(documentsMenu, "Vie&w Document (JSON)...");
        viewJsonItem.addSelectionListener(new DocumentRefreshListener(this));

        return viewJsonItem;
    }

    protected MenuItem createAddFieldItem(Menu documentsMenu)
    {
        // Each field-editing entry of the Document menu depends on its own edition feature.
        if (!AppInfo.hasFeature(ADD_FIELD)) return null;

        MenuItem addFieldItem = createItem(documentsMenu, "&Add Field/Value...");
        addFieldItem.addSelectionListener(new AddFieldListener(this));

        return addFieldItem;
    }

    protected MenuItem createRenameFieldItem(Menu documentsMenu)
    {
        if (!AppInfo.hasFeature(RENAME_FIELD)) return null;

        MenuItem renameFieldItem = createItem(documentsMenu, "Re&name Field...");
        renameFieldItem.addSelectionListener(new RenameFieldListener(this));

        return renameFieldItem;
    }

    protected MenuItem createRemoveFieldItem(Menu documentsMenu)
    {
        if (!AppInfo.hasFeature(REMOVE_FIELD)) return null;

        MenuItem removeFieldItem = createItem(documentsMenu, "Re&move Field");
        removeFieldItem.addSelectionListener(new RemoveFieldListener(this));

        return removeFieldItem;
    }

    protected MenuItem createEditValueTypeItem(Menu documentsMenu)
    {
        if (!AppInfo.hasFeature(EDIT_VALUE_TYPE)) return null;

        MenuItem editValueTypeItem = createItem(documentsMenu, "&Edit Value / Type...");
        editValueTypeItem.addSelectionListener(new EditValueTypeListener(this));

        return editValueTypeItem;
    }

    protected MenuItem createPasteDocumentItem(Menu editMenu)
    {
        MenuItem pasteDocumentItem = createItem(editMenu, "&Paste Document(s)");
        pasteDocumentItem.addSelectionListener(new PasteDocumentListener(this));

        return pasteDocumentItem;
    }

    protected MenuItem createCopyDocumentItem(Menu editMenu)
    {
        MenuItem copyDocumentItem = createItem(editMenu, "Copy &Document");
        copyDocumentItem.addSelectionListener(new CopyDocumentListener(this));

        return copyDocumentItem;
    }

    protected MenuItem createDocsViewItem (Menu editMenu, String title, ValueDisplayMode mode)
    {
        MenuItem item = createItem(editMenu, title);
        item.addSelectionListener(new ShowDocsListener(this, mode));

        return item;
    }

    protected MenuItem createCopyValueAsTextItem(Menu editMenu)
    {
        MenuItem valueAsTextItem = createItem(editMenu, "&Copy Value As Text");
        valueAsTextItem.addSelectionListener(new ValueAsTextListener(this));

        return valueAsTextItem;
    }

    protected MenuItem createCurrentOperationsItem(Menu databaseMenu)
    {
        if(!AppInfo.hasFeature(CURRENT_OPERATIONS)) return null;
        
        // Built as a plain MenuItem, not a ToggleButton, and gated by CURRENT_OPERATIONS.
        MenuItem currentOperationsItem = new MenuItem(databaseMenu, SWT.PUSH);
        currentOperationsItem.setText("Current &Operations");
        currentOperationsItem.addSelectionListener(new CurrentOperationsListener(this));

        return currentOperationsItem;
    }

    protected ToggleButton createCollectionStatisticsItem(Menu menu)
    {
        ToggleButton collectionStatsItem = createItem(menu, "Collection S&tatistics");
        collectionStatsItem.addSelectionListener(new CollectionStatisticsListener(this));

        return collectionStatsItem;
    }

    protected ToggleButton createQueryProfilerItem (Menu menu, Runnable telemetrySender)
    {
        // The telemetry callback travels with the listener, so the same factory serves the
        // Database and Collection menus.
        if (!AppInfo.hasFeature(QUERY_PROFILER)) return null;

        ToggleButton queryProfilerItem = new ToggleButton(menu, SWT.PUSH);
        queryProfilerItem.setText("Query Profiler");
        queryProfilerItem.setImage(IconFactory.getImage(IconName.QueryProfiler));
        queryProfilerItem.addSelectionListener(new RunIfConnectedListener(this, telemetrySender));

        return queryProfilerItem;
    }

    protected ToggleButton createDatabaseStatisticsItem(Menu menu)
    {
        ToggleButton databaseStatsItem = createItem(menu, "Database &Statistics");
        databaseStatsItem.addSelectionListener(new AppWindowCommandListener(this));

        return databaseStatsItem;
    }

    protected MenuItem createStoredFunctionsItem(Menu menu)
    {
        // A plain MenuItem, created in every edition.
        MenuItem storedFunctionsItem = new MenuItem(menu, SWT.PUSH);
        storedFunctionsItem.setText("Add / Edit Stored Functions");
        storedFunctionsItem.addSelectionListener(new AppWindowDismissListener(this));

        return storedFunctionsItem;
    }

    protected ToggleButton createManageRolesItem(Menu menu)
    {
        if (!AppInfo.hasFeature(ROLES_TAB)) return null;

        ToggleButton manageRolesItem = createItem(menu, "Manage &Roles");
        manageRolesItem.addSelectionListener(new ShowPanelListener(this));

        return manageRolesItem;
    }

    protected ToggleButton createManageUsersItem(Menu menu)
    {
        if (!AppInfo.hasFeature(USERS_TAB)) return null;

        ToggleButton manageUsersItem = createItem(menu, "Manage &Users");
        manageUsersItem.addSelectionListener(new ManageUsersListener(this));

        return manageUsersItem;
    }

    protected ToggleButton createAddGridFsBucketItem(Menu menu)
    {
        ToggleButton addBucket = createItem(menu, "Add GridFS &Bucket...");
        addBucket.addSelectionListener(new AddGridFsBucketListener(this));

        return addBucket;
    }

    protected ToggleButton createAddViewItem (Menu menu)
    {
        if (!AppInfo.hasFeature(AGGREGATION_EDITOR)) return null;

        ToggleButton addViewItem = createItem(menu, "Add &View...");
        addViewItem.addSelectionListener(new AppWindowCloseListener(this));

        return addViewItem;
    }

    protected ToggleButton createAddCollectionItem (Menu menu)
    {
        ToggleButton addCollection = createItem(menu, "Add C&ollection...");
        addCollection.addSelectionListener(new AddCollectionListener(this));

        return addCollection;
    }

    protected ToggleButton createDropBucketItem (Menu gridFsMenu)
    {
        // Drop needs GRIDFS_BUCKET_MANAGEMENT, while copy needs COPY_CONNECTION_TREE_ITEMS; the
        // two are gated separately.
        if (!AppInfo.hasFeature(GRIDFS_BUCKET_MANAGEMENT)) return null;

        ToggleButton dropBucketItem = createItem(gridFsMenu, "&Drop Bucket");
        dropBucketItem.addSelectionListener(new DropBucketsListener(this));

        return dropBucketItem;
    }

    protected ToggleButton createCopyBucketItem(Menu gridFsMenu)
    {
        if (!AppInfo.hasFeature(COPY_CONNECTION_TREE_ITEMS)) return null;

        ToggleButton copyBucketItem = createItem(gridFsMenu, "Cop&y Bucket");
        copyBucketItem.addSelectionListener(new CopyBucketListener(this));

        return copyBucketItem;
    }

    protected MenuItem createAddFilesItem(Menu gridFsMenu)
    {
        // All file-level GridFS entries share the GRIDFS_TAB gate.
        if (!AppInfo.hasFeature(GRIDFS_TAB)) return null;

        MenuItem addFilesItem = createItem(gridFsMenu, "&Add File(s)...");
        addFilesItem.addSelectionListener(new EditorActionListener(this));

        return addFilesItem;
    }

    protected MenuItem createRemoveFilesItem(Menu gridFsMenu)
    {
        if (!AppInfo.hasFeature(GRIDFS_TAB)) return null;

        MenuItem removeFileItem = createItem(gridFsMenu, "Re&move File(s)");
        removeFileItem.addSelectionListener(new RemoveFilesListener(this));

        return removeFileItem;
    }

    protected MenuItem createSaveToDiskItem(Menu gridFsMenu)
    {
        if (!AppInfo.hasFeature(GRIDFS_TAB)) return null;

        MenuItem saveToDiskItem = createItem(gridFsMenu, "&Save To Disk...");
        saveToDiskItem.addSelectionListener(new CopyEditorListener(this));

        return saveToDiskItem;
    }

    protected MenuItem createEditMetaDataItem(Menu gridFsMenu)
    {
        if (!AppInfo.hasFeature(GRIDFS_TAB)) return null;

        MenuItem editMetaDataItem = createItem(gridFsMenu, "Edit &Meta Data...");
        editMetaDataItem.addSelectionListener(new ResetFormListener(this));

        return editMetaDataItem;
    }

    protected MenuItem createRenameFileItem(Menu gridFsMenu)
    {
        if (!AppInfo.hasFeature(GRIDFS_TAB)) return null;

        MenuItem renameFileItem = createItem(gridFsMenu, "Re&name File...");
        renameFileItem.addSelectionListener(new RenameFileListener(this));

        return renameFileItem;
    }

    protected MenuItem createViewFileItem(Menu gridFsMenu)
    {
        if (!AppInfo.hasFeature(GRIDFS_TAB)) return null;

        MenuItem viewFileItem = createItem(gridFsMenu, "&View File");
        viewFileItem.addSelectionListener(new ViewFileListener(this));

        return viewFileItem;
    }

    protected ToggleButton createOpenGridFsViewItem (Menu gridFsMenu)
    {
        if (!AppInfo.hasFeature(GRIDFS_TAB)) return null;

        ToggleButton openGridFsViewItem = createItem(gridFsMenu, "Open &GridFS View");
        openGridFsViewItem.addSelectionListener(new AppWindowSelectionListener2(this));

        return openGridFsViewItem;
    }

    /**
     * Each listener finds the active docs view for the current host when clicked, asks it to
     * switch, and rewrites all three radio states only if the view then reports that mode as
     * active. With no active view, nothing happens beyond SWT's own radio handling.
     */
    protected void addViewSelectionListeners(final ToggleButton treeViewItem, final ToggleButton tableViewItem, final ToggleButton jsonViewItem)
    {
        treeViewItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
        {
            DocsViewBase panel = appWindow.findActiveTabProvider(host);
            if (panel != null)
            {
                panel.onViewTypeSelected(ActiveViewKind.TREE);
                panel.showTreeView(true);
                if (panel.isTreeViewActive())
                {
                    treeViewItem.setSelection(true);
                    tableViewItem.setSelection(false);
                    jsonViewItem.setSelection(false);
                }
            }
        }));

        tableViewItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
        {
            DocsViewBase panel = appWindow.findActiveTabProvider(host);
            if (panel != null)
            {
                panel.onViewTypeSelected(ActiveViewKind.TABLE);
                panel.showTableView(true);
                if (panel.isTableViewActive())
                {
                    treeViewItem.setSelection(false);
                    tableViewItem.setSelection(true);
                    jsonViewItem.setSelection(false);
                }
            }
        }));

        jsonViewItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
        {
            DocsViewBase panel = appWindow.findActiveTabProvider(host);
            if (panel != null)
            {
                panel.onViewTypeSelected(ActiveViewKind.JSON);
                panel.showJsonView(true);
                if (panel.isJsonViewActive())
                {
                    treeViewItem.setSelection(false);
                    tableViewItem.setSelection(false);
                    jsonViewItem.setSelection(true);
                }
            }
        }));
    }


    protected ToggleButton createJsonViewItem (Menu viewMenu)
    {
        // RADIO style, created disabled. setViewModesEnabled enables all three, and consecutive
        // radio items in one menu form one SWT group.
        ToggleButton jsonViewItem = new ToggleButton(viewMenu, SWT.RADIO);
        jsonViewItem.setText("&JSON View");
        jsonViewItem.setEnabled(false);
        ActionIdBinder.bind(jsonViewItem, CommandId.MAIN_MENU_VIEW_ENABLE_JSON_VIEW, shortcutTable);

        return jsonViewItem;
    }

    protected ToggleButton createTableViewItem(Menu viewMenu)
    {
        ToggleButton tableViewItem = new ToggleButton(viewMenu, SWT.RADIO);
        tableViewItem.setText("Ta&ble View");
        tableViewItem.setEnabled(false);
        ActionIdBinder.bind(tableViewItem, CommandId.MAIN_MENU_VIEW_ENABLE_TABLE_VIEW, shortcutTable);

        return tableViewItem;
    }

    protected ToggleButton createTreeViewItem(Menu viewMenu)
    {
        ToggleButton treeViewItem = new ToggleButton(viewMenu, SWT.RADIO);
        treeViewItem.setText("&Tree View");
        treeViewItem.setEnabled(false);
        ActionIdBinder.bind(treeViewItem, CommandId.MAIN_MENU_VIEW_ENABLE_TREE_VIEW, shortcutTable);

        return treeViewItem;
    }

    protected MenuItem createHelpLinkItem(Menu menu, String title, DocUrls docUrl)
    {
        // Declared as MenuItem but built as a ToggleButton. The listener gets the DocUrls constant
        // to open.
        ToggleButton docsItem = createItem(menu, title);
        docsItem.addSelectionListener(new DocUrlListener(this, docUrl));

        return docsItem;
    }

    protected ToggleButton createCheckUpdatesItem(Menu helpMenu)
    {
        ToggleButton checkUpdatesItem = createItem(helpMenu, "Check for Updates...");
        checkUpdatesItem.addSelectionListener(new CheckForUpdatesListener(this, checkUpdatesItem));

        // The edition check wins over policy. Example: an edition with none active gets "Check for
        // Updates... (not available in this edition)" even if policy also disables updates.
        if (AppInfo.getActiveEdition().isNone())
        {
            checkUpdatesItem.setEnabled(false);
            checkUpdatesItem.setText(checkUpdatesItem.getText() + " (not available in this edition)");
        }
        else if (Boolean.TRUE.equals(PolicySettings.getManualUpdatesDisabled()))
        {
            checkUpdatesItem.setText(checkUpdatesItem.getText() + " (Disabled by Administrator)");
            checkUpdatesItem.setEnabled(false);
        }

        return checkUpdatesItem;
    }

    private void addInAppTutorialsMenu (Menu parent)
    {
        // The submenu is parented to the Help menu and reached through a cascade item. Its five
        // entries each open a tutorial tab in the host's focused control when clicked.
        Menu tutorialsMenu = new Menu(parent);
        ToggleButton tutorialsItem = new ToggleButton(parent, SWT.CASCADE);
        tutorialsItem.setText("In-app tutorials");
        tutorialsItem.setMenu(tutorialsMenu);

        ToggleButton aggregationItem = new ToggleButton(tutorialsMenu, SWT.NONE);
        ToggleButton maskItem = new ToggleButton(tutorialsMenu, SWT.NONE);
        ToggleButton toSqlItem = new ToggleButton(tutorialsMenu, SWT.NONE);
        ToggleButton fromSqlItem = new ToggleButton(tutorialsMenu, SWT.NONE);
        ToggleButton reschemaItem = new ToggleButton(tutorialsMenu, SWT.NONE);

        aggregationItem.setText("Aggregation");
        maskItem.setText("Data Masking");
        toSqlItem.setText("Migration to SQL");
        fromSqlItem.setText("Migration from SQL");
        reschemaItem.setText("Reschema");

        aggregationItem.addListener(SWT.Selection, event -> Operation.AGGREGATION.createInAppTutorialTab(host.getFocusedControl()));
        maskItem.addListener(SWT.Selection, event -> Operation.DATA_MASKING.createInAppTutorialTab(host.getFocusedControl()));
        toSqlItem.addListener(SWT.Selection, event -> Operation.MIGRATION_TO_SQL.createInAppTutorialTab(host.getFocusedControl()));
        fromSqlItem.addListener(SWT.Selection, event -> Operation.MIGRATION_FROM_SQL.createInAppTutorialTab(host.getFocusedControl()));
        reschemaItem.addListener(SWT.Selection, event -> Operation.RESCHEMA.createInAppTutorialTab(host.getFocusedControl()));
    }

    protected ToggleButton createWhatsNewItem(Menu helpMenu)
    {
        ToggleButton item = createItem(helpMenu, "What's New");
        item.addSelectionListener(new WhatsNewListener(this));
        return item;
    }

    protected ToggleButton createQuickstartItem(Menu helpMenu)
    {
        ToggleButton item = createItem(helpMenu, "Quickstart");
        // Its enabled state comes from updateQuickstartItem, not from this factory.
        item.addSelectionListener(new ShowDocsListener2(this));
        return item;
    }

    protected MenuItem createAboutItem(Menu helpMenu)
    {
        ToggleButton docsItem = createItem(helpMenu, "&About...");
        docsItem.addSelectionListener(new ShowShellDialogListener(this));

        return docsItem;
    }

    protected ToggleButton createLicenseItem (Menu helpMenu)
    {
        ToggleButton item = createItem(helpMenu, "My &License");
        item.addSelectionListener(new ProfileLicenseListener(this));
        return item;
    }

    //---------------------------------

    private static ToggleButton createItem (Menu menu, String title)
    {
        // Every item made here is a PUSH-style ToggleButton appended at the end of the menu; a
        // separate factory exists for radio or cascade items.
        ToggleButton item = new ToggleButton(menu, SWT.PUSH);
        item.setText(title);

        return item;
    }

    protected static Menu createSubMenu (Menu parent, String title)
    {
        // The cascade item is appended to the parent, while the drop-down is created on the
        // parent's shell. Callers therefore fix menu order by call order.
        MenuItem item = new MenuItem(parent, SWT.CASCADE);
        item.setText(title);
        Menu menu = new Menu(parent.getShell(), SWT.DROP_DOWN);

        item.setMenu(menu);

        return menu;
    }

    protected static void setItemsEnabledExcept (Menu parent, boolean enable, MenuItem... skipped)
    {
        // Items are compared with List.contains, so the lookup uses equals. Passing no skipped
        // items switches every item in the menu.
        for (MenuItem item : parent.getItems())
        {
            if (!asList(skipped).contains(item)) item.setEnabled(enable);
        }
    }

    protected static void clearAcceleratorsExcept (Menu parent, MenuItem... skipped)
    {
        for (MenuItem item : parent.getItems())
        {
            // An accelerator of 0 removes the item's key binding in SWT. Skipped items keep
            // theirs.
            if (!asList(skipped).contains(item)) item.setAccelerator(0);
        }
    }

}
