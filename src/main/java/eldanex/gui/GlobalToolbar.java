/*
 * Builds and manages the main window's global toolbar. install stores the window, loads the
 * persisted icon size, label and visibility settings, and adds a themed container to the shell. It
 * then uses either the shell's native toolbar or a new one inside that container, fills it with
 * buttons for the licensed features, and subscribes to application change events. All state lives
 * in static fields shared by every method, so install must run before any other entry point that
 * touches toolBar or appWindow. populate records each item's action and feature in itemActions for
 * tooltips, and rebuild clears and refills the bar when icon size, labels or license state change.
 * Visibility is persisted as an inverted flag; on older macOS, hiding empties the bar and swaps
 * its native view by reflection.
 */
package eldanex.gui;

import static eldanex.gui.IconSize.LARGE_ICONS;
import static eldanex.gui.IconSize.NO_ICONS;
import static eldanex.gui.IconSize.SMALL_ICONS;
import static app.utils.EditionFeature.AGGREGATION_EDITOR;
import static app.utils.EditionFeature.COLLECTION_TAB;
import static app.utils.EditionFeature.COMPARE_AND_SYNC;
import static app.utils.EditionFeature.DATA_MASKING;
import static app.utils.EditionFeature.INTELLISHELL;
import static app.utils.EditionFeature.QUERY_PROFILER;
import static app.utils.EditionFeature.RESCHEMA;
import static app.utils.EditionFeature.ROLES_TAB;
import static app.utils.EditionFeature.SCHEMA_EXPLORER;
import static app.utils.EditionFeature.SQL_MIGRATION;
import static app.utils.EditionFeature.SQL_QUERY;
import static app.utils.EditionFeature.TASKS;
import static app.utils.EditionFeature.USERS_TAB;
import static app.utils.EditionFeature.VALUE_SEARCH;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.license.LicenseChecker;
import t3.common.license.LicenseInfo;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.LicenseType;
import app.utils.Platform;
import app.utils.ToolbarAction;
import t3.utils.actions.CommandId;
import app.utils.gui.ColorFactory;
import app.utils.gui.ImageLoader;
import app.utils.gui.ToggleButton;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.uuid.AppSettings;
import app.utils.uuid.ToolbarSetting;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Only static members, so at any moment there is one toolBar, one container and one itemActions
 * map shared by all callers.
 */
public class GlobalToolbar {

    private static final boolean onWindows = Platform.isWindows();
    private static final boolean onLinux = Platform.isLinux();
    private static final boolean onMac = Platform.isMac();
    /**
     * On these three macOS releases the shell's native toolbar is never fetched, so layoutToolbar
     * builds a custom toolbar inside container.
     */
    private static final boolean isModernMac = Platform.isMacOsMonterey() || Platform.isMacOsVentura() || Platform.isMacOsSonoma();
    /**
     * Package-visible margin: 0 on Windows and 4 on other platforms.
     */
    static final int            margin    = onWindows ? 0 : 4;
    /**
     * Width of the small spacer that addSeparatorIfNeeded inserts between buttons on Windows, and
     * on Linux when icons are off.
     */
    private static final int     gap       = 8;

    /**
     * Width of group separators outside modern macOS (25 on Windows, 10 elsewhere).
     * addTrailingSeparator uses 25 on modern macOS instead.
     */
    private static final int toolbarHeight = onWindows ? 25 : 10;

    static TabOpener appWindow;

    static ToolBar toolBar;

    private static Composite container;

    /**
     * License snapshot taken by the last populate call; refreshToolbar compares it with the active
     * license to decide whether a rebuild is needed.
     */
    private static LicenseInfo license;
    /**
     * Set when setVisibleState hides the bar on older macOS by clearing it, so that showing it
     * again re-populates the bar and restores its native view.
     */
    private static boolean detachedForMac;

    /**
     * Native view object that swapNativeView(false) removed from toolBar. It is written back when
     * the bar is shown again and when the shell closes.
     */
    private static Object savedView;

    /**
     * Popup currently shown by showTooltip, if any; hideTooltip disposes it before a new one is
     * created.
     */
    static ToolTipPopup tooltip;

    /**
     * Raw map from each ToolItem to its ToolItemEntry (action plus edition feature). populate
     * replaces it, and tooltipText reads it, so items created before the last populate are no
     * longer found.
     */
    private static Map itemActions;

    /**
     * Read once when the class loads. Many methods only enable items, lock icons or add extra
     * buttons when it equals the empty string.
     */
    private static final String toolbarKey = AppSettings.getInstance().getToolbarSetting(ToolbarSetting.GlobalToolbar);

    /**
     * Install the toolbar into the provided AppWindow. This must be called after the app window has
     * been created.
     */
    public static void install(TabOpener appWindow) {
        // Stored first because createContainer, layoutToolbar and setVisibleState all reach the
        // shell through appWindow.
        GlobalToolbar.appWindow = appWindow;
        // Applies the persisted icon size and label setting to ToolbarIconSettings before any item
        // exists, so the first population already uses them.
        boolean visibleAtStartup = loadSettings();

        createContainer();
        layoutToolbar();
        // Also writes the visibility flag back and sets the container's height hint.
        setVisibleState(visibleAtStartup);

        // Called on every application change event, but refreshToolbar only rebuilds in the
        // license cases it checks.
        AppInfo.events().onChange(GlobalToolbar::refreshToolbar);
    }

    private static void createContainer() {
        // The container spans the shell width (grab horizontal, not vertical) and starts with zero
        // margins; layoutToolbar may replace that layout.
        container = new ThemedComposite(appWindow.getShell(), SWT.NONE);
        GridData gridData = GridDataBuilder.create().hint(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, false)
                .build();
        container.setLayoutData(gridData);
        container.setLayout(GridLayoutBuilder.create().extendedMargins(0, 0, 0, 0).build());
    }

    private static void layoutToolbar() {
        // On modern macOS toolBar stays null on first install, which forces the custom branch
        // below.
        if (!isModernMac) {
            // SWT returns null here on platforms whose shells have no native toolbar outside the
            // content area, which also leads to the custom branch.
            toolBar = appWindow.getShell().getToolBar();
        }
        if (null == toolBar) {
            if (isModernMac) {
                // Custom toolbar: the modern macOS margins are 10 left, 1 right, 8 top and 8
                // bottom; other platforms get 4 above and below.
                container.setLayout(
                        GridLayoutBuilder.create().extendedMargins(10,1,8,8).build());
            } else {
                container.setLayout(
                        GridLayoutBuilder.create().extendedMargins(0,0,4,4).build());
            }
            // On Windows and modern macOS, paints one side of the container in the border color
            // while the bar is visible. When the bar is hidden it paints that side in the
            // background color, so the line disappears.
            container.addPaintListener(event -> {
                if (onWindows || isModernMac) {
                    Color color = Theme.getColor("smooth-border", ColorFactory.getColor(203, 202, 203));
                    WidgetUtils.drawSides(event.gc, container,
                            toolBar.isVisible() ? color : container.getBackground(), false, true, false, false);
                }
            });
            // Creates toolBar inside container and gives it the icon menu.
            recreateToolbar();

        } else {
            // Native toolbar branch: the native toolbar is styled, laid out and given its context
            // menu directly.
            toolBar.setForeground(ColorFactory.getSelectionForeground());
            // In dark themes, each drop-down item gets a dark arrow image painted 5 dp in from its
            // right edge, with its vertical position based on the toolbar height and an offset
            // that depends on the macOS version.
            toolBar.addPaintListener(event -> {
                if (ThemeSettings.current.isDark()) {
                    for (ToolItem toolItem : toolBar.getItems()) {
                        Rectangle bounds = toolItem.getBounds();
                        if ((toolItem.getStyle() & SWT.DROP_DOWN) != 0) {
                            Image img = ImageLoader.load("t3/utils/Icons8/dark/Dropdown-arrow.png");
                            Rectangle imgBounds = img.getBounds();

                            event.gc.drawImage(img, imgBounds.x, imgBounds.y, imgBounds.width, imgBounds.height, bounds.x + bounds.width - imgBounds.width - WidgetUtils.dp(5),
                                    GlobalToolbar.toolBar.getBounds().height / 2 - imgBounds.height + (WidgetUtils.dpOffset(Platform.isMacCatalinaOrEarlier() ? 2 : 1)), 9, 6);
                        }
                    }
                }
            });

            toolBar.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL)
                    .span(1, 1)
                    .grab(true, false)
                    .build());

            // Redraws on every shell resize so the hand-painted drop-down arrows follow the item
            // positions.
            appWindow.getShell().addListener(SWT.Resize, (e) -> {
                toolBar.redraw();
            });

            // Before the shell closes, any view removed by swapNativeView is put back on the
            // toolbar; reflection failures are ignored.
            appWindow.getShell().addListener(SWT.Close, (e) -> {
                if (savedView != null) {
                    try {
                        FieldUtils.writeField(toolBar, "view", savedView);
                    } catch (Exception e1) {
                    }
                }
            });
            attachIconMenu(toolBar);
        }
        // Mouse listeners go on whichever toolbar was chosen, native or custom.
        toolBar.addMouseTrackListener(new ToolbarMouseTrackListener());
        toolBar.addMouseListener(new ToolbarMouseListener());

        populate(toolBar);
    }

    private static void recreateToolbar() {
        // Returns without effect before install has created the container.
        if (container == null) {
            // toolbar isn't initialized
            return;
        }

        container.layout(true, true);
        // Assigns a new widget to the static field. Callers such as rebuild must keep using
        // toolBar afterwards, not a reference taken earlier.
        toolBar = (ToolBar) WidgetFactory.INSTANCE.createToolBar(container);
        toolBar.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

        // Matches the container background so the bar blends with the container's painted border
        // area.
        toolBar.setBackground(container.getBackground());

        // Right-clicking the bar itself opens the icon size and labels menu.
        attachIconMenu(toolBar);
    }

    private static void setItemText(ToolItem item, String text) {
        if (onLinux && ToolbarIconSettings.isNoIcons()) {
            String space = new String(new char[]{});
            item.setText(space + text + space);
        } else {
            item.setText(text);
        }
    }

    public static void refreshToolbar() {
        // Nothing to refresh when no bar exists, the bar is disposed or the window is closing.
        if (toolBar == null || toolBar.isDisposed() || appWindow.isExiting()) {
            return;
        }

        // Rebuilds when either license is free, the editions differ, or either one is a trial. For
        // example, a snapshot and an active license of the same paid, non-trial edition skip the
        // rebuild, but a switch to a trial forces one.
        if (license.getEdition() == LicenseType.FREE ||
                AppInfo.activeLicense().getEdition() == LicenseType.FREE ||
                license.getEdition() != AppInfo.activeLicense().getEdition() ||
                license.isTrial() || AppInfo.activeLicense().isTrial()) {

            //if we get here, we need a rebuild of the toolbar
            rebuild();
        }
    }

    /**
     * Removes every item from the toolbar for re-population
     */
    public static void clearBar(ToolBar toolBar) {
        // Items are disposed first, then child controls such as the spacer controls from
        // addSpacer, leaving an empty bar for populate.
        ToolItem[] items = toolBar.getItems();
        for (ToolItem item : items) {
            item.dispose();
        }

        // dispose custom elements
        Control[] children = toolBar.getChildren();
        for (Control child : children) {
            child.dispose();
        }
    }

    private static void rebuild() {
        // Parent redraw is suspended while items are disposed and recreated, and restored at the
        // end so the bar repaints once.
        toolBar.getParent().setRedraw(false);
        clearBar(toolBar);

        // On Linux the toolbar widget itself is disposed and replaced. The new widget must then
        // get its height hint again, or be hidden again if the old one was hidden.
        if (onLinux) {
            boolean visible = toolBar.getVisible();
            toolBar.dispose();
            recreateToolbar();
            if (visible) {
                resetBarHeight(toolBar);
            } else {
                setVisibleState(false);
            }
        }

        // Fills the toolbar held in the static field, which on Linux is the widget just created by
        // recreateToolbar.
        populate(toolBar);

        toolBar.getParent().setRedraw(true);
        toolBar.getParent().layout(true, true);
        toolBar.getParent().redraw();
        // The shell layout, the tab manager and the window layout are all refreshed, because the
        // bar height can change with icon size and labels.
        appWindow.getShell().layout(true, true);

        if (appWindow.getTabManager() != null) {
            appWindow.getTabManager().refresh();
        }
        appWindow.refreshLayout();
    }

    private static void populate(final ToolBar toolBar) {
        // get the currently displayed license
        license = AppInfo.activeLicense();
        // A fresh map, so entries for items disposed by clearBar are dropped.
        itemActions = new HashMap();

        addConnectButton(toolBar);

        // Only older macOS gets an explicit separator right after the connect button.
        if (onMac && !isModernMac) {
            new ToolItem(toolBar, SWT.SEPARATOR);
        }
        
        // Trailing separators mark group boundaries and addSeparatorIfNeeded puts smaller gaps
        // between buttons. Both skip an empty bar, so features that are left out do not leave
        // stacked gaps.
        addTrailingSeparator(toolBar);

        addCollectionButton(toolBar);
        addSeparatorIfNeeded(toolBar);

        addIntelliShellButton(toolBar);
        addSeparatorIfNeeded(toolBar);

        addSqlButton(toolBar);
        addSeparatorIfNeeded(toolBar);

        addAggregateButton(toolBar);
        addSeparatorIfNeeded(toolBar);

        addQueryProfilerButton(toolBar);
        addSeparatorIfNeeded(toolBar);

        // Value search is added only when toolbarKey equals the empty string.
        if (toolbarKey.equals("")) {
            addValueSearchButton(toolBar);
        }
        addTrailingSeparator(toolBar);

        addCompareButton(toolBar);
        addSeparatorIfNeeded(toolBar);

        addSchemaButton(toolBar);
        addSeparatorIfNeeded(toolBar);

        addReschemaButton(toolBar);
        addTrailingSeparator(toolBar);

        addTasksButton(toolBar);
        addSeparatorIfNeeded(toolBar);

        addExportButton(toolBar);
        addSeparatorIfNeeded(toolBar);

        addImportButton(toolBar);
        addSeparatorIfNeeded(toolBar);

        addDataMaskingButton(toolBar);
        addSeparatorIfNeeded(toolBar);

        addSqlMigrationButton(toolBar);

        // The users, roles and feedback group follows the same toolbarKey condition.
        if (toolbarKey.equals("")) {
            addTrailingSeparator(toolBar);

            addUsersButton(toolBar);
            addSeparatorIfNeeded(toolBar);

            addRolesButton(toolBar);
            addSeparatorIfNeeded(toolBar);

            addTrailingSeparator(toolBar);

            addFeedbackButton(toolBar);
        }
        // Free licenses get a resume-trial or want-more button; valid trials get a go-to-free or
        // disable-trial button; other licenses get neither.
        if (license.getEdition() == LicenseType.FREE) {
            addSeparatorIfNeeded(toolBar);
            addResumeTrialButton(toolBar);

        } else if (license.isTrial() && license.getStatus().isValid()) {
            addSeparatorIfNeeded(toolBar);
            addGoToFreeButton(toolBar);
        }
    }

    /**
     * The action name becomes the item label only when labels are shown; otherwise the item shows
     * just its icon.
     */
    private static ToolItem createItem(ToolBar toolBar, int style, String toolTip) {
        ToolItem item = new ToolItem(toolBar, style);
        if (ToolbarIconSettings.textVisible) {
            item.setText(toolTip);
        }
        return item;
    }

    /**
     * Same as createItem, but the label goes through setItemText, which changes it on Linux when
     * icons are off.
     */
    private static ToolItem createItemWithText(ToolBar toolBar, int style, String text) {
        ToolItem item = new ToolItem(toolBar, style);
        if (ToolbarIconSettings.textVisible) {
            setItemText(item, text);
        }
        return item;
    }

    private static void addConnectButton(ToolBar toolBar) {
        // A drop-down item with no edition feature, so its tooltip never gets the edition suffix.
        ToolItem item = createItem(toolBar, SWT.DROP_DOWN, ToolbarAction.CONNECT.getName());
        item.setImage(iconFor(IconName.GlobalToolBarConnect));
        itemActions.put(item, new ToolItemEntry(ToolbarAction.CONNECT, null));
        item.addSelectionListener(new ConnectMenuListener(item, toolBar));
    }

    private static void addCollectionButton(ToolBar toolBar) {
        // Buttons for features the license lacks are left out entirely rather than shown disabled.
        if (!AppInfo.hasFeature(COLLECTION_TAB)) {
            return;
        }
        ToolItem item = createItem(toolBar, SWT.PUSH, ToolbarAction.COLLECTION.getName());
        // A locked feature shows the icon variant with the edition tag.
        item.setImage(iconFor(isFeatureLocked(COLLECTION_TAB) ? 
                IconName.GlobalToolBarCollectionEditionTag : IconName.GlobalToolBarCollection));

        itemActions.put(item, new ToolItemEntry(ToolbarAction.COLLECTION, COLLECTION_TAB));

        item.addSelectionListener(new CollectionToolbarListener());
        if (toolbarKey.equals("")) {
            item.setEnabled(AppInfo.hasFeature(COLLECTION_TAB));
        }
    }

    private static void addIntelliShellButton(ToolBar toolBar) {
        if (!AppInfo.hasFeature(INTELLISHELL)) {
            return;
        }
        ToolItem item = createItem(toolBar, SWT.PUSH, ToolbarAction.INTELLISHELL.getName());
        item.setImage(iconFor(IconName.GlobalToolBarIntelliShell));

        itemActions.put(item, new ToolItemEntry(ToolbarAction.INTELLISHELL, INTELLISHELL));

        item.addSelectionListener(new ShowIntelliShellListener());
    }

    private static void addSqlButton(ToolBar toolBar) {
        if (!AppInfo.hasFeature(SQL_QUERY)) {
            return;
        }
        ToolItem item = createItemWithText(toolBar, SWT.PUSH, ToolbarAction.SQL.getName());
        // Enabling comes before setImage because the locked icon variant depends on getEnabled.
        if (toolbarKey.equals("")) {
            item.setEnabled(AppInfo.hasFeature(SQL_QUERY));
        }

        item.setImage(iconFor(isFeatureLocked(SQL_QUERY) ?
                (item.getEnabled() ? IconName.GlobalToolBarSQLEditionTag
                                    : IconName.GlobalToolBarSQLEditionTagDisabled) : IconName.GlobalToolBarSQL));

        itemActions.put(item, new ToolItemEntry(ToolbarAction.SQL, SQL_QUERY));

        item.addSelectionListener(new SqlToolbarListener());
    }

    private static void addSqlMigrationButton(ToolBar toolBar) {
        if (!AppInfo.hasFeature(SQL_MIGRATION)) {
            return;
        }

        // A drop-down item whose listener receives the item and bar.
        ToolItem item = createItem(toolBar, SWT.DROP_DOWN, ToolbarAction.SQLMIGRATION.getName());
        if (toolbarKey.equals("")) {
            item.setEnabled(AppInfo.hasFeature(SQL_MIGRATION));
        }
        item.setImage(iconFor(isFeatureLocked(SQL_MIGRATION) ?
                (item.getEnabled() ? IconName.GlobalToolBarSQLMigrationEditionTag
                                    : IconName.GlobalToolBarSQLMigrationEditionTagDisabled) : IconName.GlobalToolBarSQLMigration));
        itemActions.put(item, new ToolItemEntry(ToolbarAction.SQLMIGRATION, SQL_MIGRATION));

        item.addSelectionListener(new ToolbarMenuDropdownListener(item, toolBar));
    }

    private static void addAggregateButton(ToolBar toolBar) {
        if (!AppInfo.hasFeature(AGGREGATION_EDITOR)) {
            return;
        }
        ToolItem item = createItem(toolBar, SWT.PUSH, ToolbarAction.AGGREGATE.getName());
        item.setImage(iconFor(isFeatureLocked(AGGREGATION_EDITOR) ? 
                IconName.GlobalToolBarAggregationEditionTag : IconName.GlobalToolBarAggregation));

        itemActions.put(item, new ToolItemEntry(ToolbarAction.AGGREGATE, AGGREGATION_EDITOR));

        item.addSelectionListener(new AggregateToolbarListener());
        if (toolbarKey.equals("")) {
            item.setEnabled(AppInfo.hasFeature(AGGREGATION_EDITOR));
        }
    }

    private static void addQueryProfilerButton(ToolBar toolBar) {
        if (!AppInfo.hasFeature(QUERY_PROFILER)) {
            return;
        }
        ToolItem item = createItemWithText(toolBar, SWT.PUSH, ToolbarAction.QUERY_PROFILER.getName());
        item.setImage(iconFor(IconName.GlobalToolBarQueryProfiler));


        if (toolbarKey.equals("")) {
            item.setEnabled(AppInfo.hasFeature(QUERY_PROFILER));
        }
        item.setImage(iconFor(isFeatureLocked(QUERY_PROFILER) ?
                (item.getEnabled() ? IconName.GlobalToolBarQueryProfilerEditionTag
                                    : IconName.GlobalToolBarQueryProfilerEditionTagDisabled) : IconName.GlobalToolBarQueryProfiler));

        itemActions.put(item, new ToolItemEntry(ToolbarAction.QUERY_PROFILER, QUERY_PROFILER));

        item.addSelectionListener(new QueryProfilerListener());
    }

    private static void addValueSearchButton(ToolBar toolBar) {
        if (!AppInfo.hasFeature(VALUE_SEARCH)) {
            return;
        }
        ToolItem item = createItem(toolBar, SWT.PUSH, ToolbarAction.VALUE_SEARCH.getName());
        item.setImage(iconFor(isFeatureLocked(VALUE_SEARCH) ?
                IconName.GlobalToolBarSearchEditionTag : IconName.GlobalToolBarSearch));

        itemActions.put(item, new ToolItemEntry(ToolbarAction.VALUE_SEARCH, VALUE_SEARCH));

        item.addSelectionListener(new ValueSearchListener());
        // Unlike its siblings, the enabled state here is set whatever the value of toolbarKey.
        item.setEnabled(AppInfo.hasFeature(VALUE_SEARCH));
    }

    private static void addCompareButton(ToolBar toolBar) {
        if (!AppInfo.hasFeature(COMPARE_AND_SYNC)) {
            return;
        }
        ToolItem item = createItemWithText(toolBar, SWT.PUSH, ToolbarAction.COMPARE.getName());
        if (toolbarKey.equals("")) {
            item.setEnabled(AppInfo.hasFeature(COMPARE_AND_SYNC));
        }

        item.setImage(iconFor(isFeatureLocked(COMPARE_AND_SYNC) ?
                (item.getEnabled() ? IconName.GlobalToolBarDCSEditionTag
                                    : IconName.GlobalToolBarDCSEditionTagDisabled) : IconName.GlobalToolBarDCS));

        itemActions.put(item, new ToolItemEntry(ToolbarAction.COMPARE, COMPARE_AND_SYNC));
        item.addSelectionListener(new CompareToolbarListener());
    }

    private static void addSchemaButton(ToolBar toolBar) {
        if (!AppInfo.hasFeature(SCHEMA_EXPLORER)) {
            return;
        }
        ToolItem item = createItemWithText(toolBar, SWT.PUSH, ToolbarAction.SCHEMA.getName());
        if (toolbarKey.equals("")) {
            item.setEnabled(AppInfo.hasFeature(SCHEMA_EXPLORER));
        }

        item.setImage(iconFor(isFeatureLocked(SCHEMA_EXPLORER) ?
                (item.getEnabled() ? IconName.GlobalToolBarSchemaEditionTag
                                   : IconName.GlobalToolBarSchemaEditionTagDisabled) : IconName.GlobalToolBarSchema));

        itemActions.put(item, new ToolItemEntry(ToolbarAction.SCHEMA, SCHEMA_EXPLORER));
        item.addSelectionListener(new SchemaToolbarListener());
    }

    private static void addReschemaButton(ToolBar toolBar) {
        if (!AppInfo.hasFeature(RESCHEMA)) {
            return;
        }
        // A style of SWT.NONE is treated by SWT as a push item.
        ToolItem item = createItemWithText(toolBar, SWT.NONE, ToolbarAction.RESCHEMA.getName());
        if (toolbarKey.equals("")) {
            item.setEnabled(AppInfo.hasFeature(RESCHEMA));
        }

        item.setImage(iconFor(isFeatureLocked(RESCHEMA) ?
                (item.getEnabled() ? IconName.GlobalToolBarReschemaEditionTag
                                    : IconName.GlobalToolBarReschemaEditionTagDisabled) : IconName.GlobalToolBarReschema));

        itemActions.put(item, new ToolItemEntry(ToolbarAction.RESCHEMA, RESCHEMA));
        item.addSelectionListener(new ReschemaListener());
    }

    private static void addTasksButton(ToolBar toolBar) {
        if (!AppInfo.hasFeature(TASKS)) {
            return;
        }

        ToolItem item = createItem(toolBar, SWT.PUSH, ToolbarAction.TASKS.getName());
        item.setImage(iconFor(isFeatureLocked(TASKS) ? 
                IconName.GlobalToolBarTasksEditionTag : IconName.GlobalToolBarTasks));

        itemActions.put(item, new ToolItemEntry(ToolbarAction.TASKS, TASKS));

        item.addSelectionListener(new TasksToolbarListener());

        if (toolbarKey.equals("")) {
            item.setEnabled(AppInfo.hasFeature(TASKS));
        }
    }

    /**
     * Export and import have no feature check and a null feature, so they appear for every
     * license.
     */
    private static void addExportButton(ToolBar toolBar) {
        ToolItem item = createItemWithText(toolBar, SWT.NONE, ToolbarAction.EXPORT.getName());
        item.setImage(iconFor(IconName.GlobalToolBarExport));

        itemActions.put(item, new ToolItemEntry(ToolbarAction.EXPORT, null));

        item.addSelectionListener(new ExportToolbarListener());
    }

    private static void addImportButton(ToolBar toolBar) {
        ToolItem item = createItemWithText(toolBar, SWT.NONE, ToolbarAction.IMPORT.getName());
        item.setImage(iconFor(IconName.GlobalToolBarImport));

        itemActions.put(item, new ToolItemEntry(ToolbarAction.IMPORT, null));

        item.addSelectionListener(new ImportToolbarListener());
    }

    private static void addDataMaskingButton(ToolBar toolBar) {
        if (! AppInfo.hasFeature(DATA_MASKING)) {
            return;
        }

        ToolItem item = createItem(toolBar, SWT.PUSH, ToolbarAction.DATAMASKING.getName());
        if (toolbarKey.equals("")) {
            item.setEnabled(AppInfo.hasFeature(DATA_MASKING));
        }
        item.setImage(iconFor(isFeatureLocked(DATA_MASKING) ?
                (item.getEnabled() ? IconName.GlobalToolBarDataMaskingEditionTag
                                    : IconName.GlobalToolBarDataMaskingEditionTagDisabled) : IconName.GlobalToolBarDataMasking));
        itemActions.put(item, new ToolItemEntry(ToolbarAction.DATAMASKING, DATA_MASKING));

        item.addSelectionListener(new ConnectionWidget());
    }

    private static void addUsersButton(ToolBar toolBar) {
        if (!AppInfo.hasFeature(USERS_TAB)) {
            return;
        }
        ToolItem item = createItemWithText(toolBar, SWT.PUSH, ToolbarAction.USERS.getName());
        item.setImage(iconFor(IconName.GlobalToolBarUsers));

        itemActions.put(item, new ToolItemEntry(ToolbarAction.USERS, USERS_TAB));

        item.addSelectionListener(new UsersToolbarListener());
    }

    private static void addRolesButton(ToolBar toolBar) {
        if (!AppInfo.hasFeature(ROLES_TAB)) {
            return;
        }
        ToolItem item = createItemWithText(toolBar, SWT.PUSH, ToolbarAction.ROLES.getName());
        item.setImage(iconFor(IconName.GlobalToolBarRoles));

        itemActions.put(item, new ToolItemEntry(ToolbarAction.ROLES, ROLES_TAB));

        item.addSelectionListener(new RolesToolbarListener());
    }

    private static void addFeedbackButton(ToolBar toolBar) {
        ToolItem item = createItem(toolBar, SWT.PUSH, ToolbarAction.FEEDBACK.getName());
        item.setImage(iconFor(IconName.GlobalToolBarFeedback));

        itemActions.put(item, new ToolItemEntry(ToolbarAction.FEEDBACK, null));

        item.addSelectionListener(new FeedbackToolbarListener());
    }

    private static void addResumeTrialButton(ToolBar toolBar) {
        // One checker picks the label (resume trial if possible, otherwise want more) and is then
        // handed to the listener.
        LicenseChecker licenseChecker = new LicenseChecker();

        ToolbarAction toolbarAction = licenseChecker.canResume() ?
            ToolbarAction.RESUME_TRIAL : ToolbarAction.WANT_MORE;

        ToolItem item = createItem(toolBar, SWT.PUSH, toolbarAction.getName());
        item.setImage(iconFor(IconName.GlobalToolBarResumeTrial));
        itemActions.put(item, new ToolItemEntry(toolbarAction, null));

        item.addSelectionListener(new TrialToolBarListener(licenseChecker, toolBar));
    }

    private static void addGoToFreeButton(ToolBar toolBar) {
        LicenseChecker licenseChecker = new LicenseChecker();
        // The label and icon both depend on whether the current license can go to free.
        LicenseInfo licenseInfo = AppInfo.currentLicense();

        ToolbarAction toolbarAction = licenseInfo.canGoToFree() ?
            ToolbarAction.GO_TO_FREE : ToolbarAction.DISABLE_TRIAL;

        ToolItem item = createItem(toolBar, SWT.PUSH, toolbarAction.getName());
        item.setImage(iconFor(
                        licenseInfo.canGoToFree() ? IconName.GlobalToolBarGoToFree: IconName.GlobalToolBarDisableTrial));

        itemActions.put(item, new ToolItemEntry(toolbarAction, null));

        item.addSelectionListener(new GoToFreeListener(licenseChecker));

    }

    private static void addSeparatorIfNeeded(ToolBar toolBar) {
        // Skips an empty bar, and a bar whose last item is already a separator, so gaps never
        // stack.
        int count = toolBar.getItemCount();
        if (count == 0) {
            // Skip this if the toolbar is empty
            return;
        }

        ToolItem lastItem = toolBar.getItem(count - 1);
        if ((lastItem.getStyle() & SWT.SEPARATOR) != 0) {
            return;
        }

        // Windows and icon-less Linux get an 8-pixel spacer and modern macOS gets 6. Each spacer
        // control gets the icon menu so right-clicking a gap still works.
        if (onWindows || (onLinux && ToolbarIconSettings.isNoIcons())) {
            attachIconMenu((Control) WidgetUtils.addSpacer(toolBar, gap, true).getControl());
        } else if (isModernMac) {
            attachIconMenu((Control) WidgetUtils.addSpacer(toolBar, 6, false).getControl());
        }
        // On Linux, we don't currently create any separators except the trailing ones... so we don't call
        // addSpacer, and thus don't need to call attachIconMenu
    }

    private static void addTrailingSeparator(ToolBar toolBar) {
        int count = toolBar.getItemCount();
        if (count == 0) {
            // Skip this if the toolbar is empty
            return;
        }
        ToolItem lastItem = toolBar.getItem(count - 1);

        // This local gap shadows the field: 25 on modern macOS, otherwise toolbarHeight (25 on
        // Windows, 10 elsewhere).
        int gap = isModernMac ? 25 : toolbarHeight;

        // If the last item is already a separator, only its width is adjusted. A separator of
        // another width, such as one from addSeparatorIfNeeded, is widened to the group gap
        // instead of being followed by a second one.
        if ((lastItem.getStyle() & SWT.SEPARATOR) == 0) {
            attachIconMenu((Control) WidgetUtils.addSpacer(toolBar, gap, !isModernMac).getControl());
        } else if (lastItem.getWidth() != gap) {
            // An existing separator gets the proper width
            lastItem.setWidth(gap);
        }
    }

    public static Image iconFor(IconName icon) {
        // With icons turned off, no image is returned, so items show their labels only.
        if (ToolbarIconSettings.isNoIcons()) {
            return null;
        }
        // The resource path is derived from the icon's resource name and the current icon size
        // before loading.
        String path = IconFactory.resourceName(icon).replaceAll("",
                "".formatted(
                        new Object[] { ToolbarIconSettings.iconSize.getSize(), ToolbarIconSettings.iconSize.getSize() }));
        return IconFactory.loadImage(path);
    }

    private static void attachIconMenu(Control control) {
        attachIconMenuWithCallback(control, true, () -> {});
    }

    /**
     * Builds one context menu per control. Each menu item applies a setting, which rebuilds the
     * bar, and then runs the callback. With includeHide, a hide entry bound to the toggle shortcut
     * is added too.
     */
    public static void attachIconMenuWithCallback(Control control, boolean includeHide, Runnable callback) {
        if (control == null) {
            return;
        }

        Menu menu = new Menu(control.getShell());

        MenuItem largeIconMenuItem = new MenuItem(menu, SWT.CHECK);
        largeIconMenuItem.setText("Show large icons");
        largeIconMenuItem.addListener(SWT.Selection, (e) -> {
            setIconSize(LARGE_ICONS);
            callback.run();
        });

        MenuItem smallIconMenuItem = new MenuItem(menu, SWT.CHECK);
        smallIconMenuItem.setText("Show small icons");
        smallIconMenuItem.addListener(SWT.Selection, (e) -> {
            setIconSize(SMALL_ICONS);
            callback.run();
        });

        MenuItem noIconMenuItem = new MenuItem(menu, SWT.CHECK);
        noIconMenuItem.setText("Don't show icons");
        noIconMenuItem.addListener(SWT.Selection, (e) -> {
            setIconSize(NO_ICONS);
            callback.run();
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem showLabelsMenuItem = new MenuItem(menu, SWT.CHECK);
        showLabelsMenuItem.setText("Show labels");
        showLabelsMenuItem.addListener(SWT.Selection, (e) -> {
            setShowLabels(showLabelsMenuItem.getSelection());
            callback.run();
        });

        if (includeHide) {
            new MenuItem(menu, SWT.SEPARATOR);

            ToggleButton hideMenuItem = new ToggleButton(menu, SWT.NONE);
            hideMenuItem.setText("Hide global toolbar");
            hideMenuItem.setAccelerator(CommandId.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR.getShortcut());
            hideMenuItem.addListener(SWT.Selection, (e) -> {
                toggleVisibility();
            });
        }

        // On each right-click (button 3) the check marks are refreshed from ToolbarIconSettings
        // before the menu is shown. Labels cannot be toggled while icons are off, and icons cannot
        // be turned off while text is hidden, so the bar never ends up with neither.
        control.addListener(SWT.MouseUp, (e) -> {
            if (e.button == 3) {
                largeIconMenuItem.setSelection(ToolbarIconSettings.iconSize == LARGE_ICONS);
                smallIconMenuItem.setSelection(ToolbarIconSettings.iconSize == SMALL_ICONS);
                noIconMenuItem.setSelection(ToolbarIconSettings.iconSize == NO_ICONS);
                showLabelsMenuItem.setSelection(ToolbarIconSettings.textVisible);

                showLabelsMenuItem.setEnabled(!ToolbarIconSettings.isNoIcons());
                noIconMenuItem.setEnabled(!ToolbarIconSettings.isTextHidden());

                menu.setVisible(true);
            }
        });
    }

    public static void resetBarHeight(ToolBar toolBar) {
        // Applies the configured row height as the height hint on the bar's parent.
        int rowHeight = ToolbarIconSettings.getToolbarRowHeight();
        setBarHeightHint(toolBar, rowHeight);
    }

    private static void setBarHeightHint(ToolBar toolBar, int hint) {
        // Only a GridData can carry the hint, but the redraw and layout below run in every case.
        Object o = toolBar.getParent().getLayoutData();
        if (o instanceof GridData) {
            ((GridData) o).heightHint = hint;
        }

        toolBar.getParent().redraw();
        appWindow.getShell().layout(true, true);
        appWindow.refreshLayout();
    }

    private static void setVisibleState(boolean enabled) {
        // The visibility flag is persisted before the change is applied.
        saveVisibility(enabled);
        // Stores the window bounds (except in full screen, where null skips the restore) so that
        // toggling the bar does not resize the window.
        Rectangle original = appWindow.getShell().getFullScreen() ? null : appWindow.getShell().getBounds();

        // Older macOS cannot simply hide the native toolbar, so it is emptied and its native view
        // swapped out.
        if (!enabled && onMac && !isModernMac) {
          // On older macOS, hiding is faked by removing all of the widgets, and restoring them on re-show
          clearBar(toolBar);
          detachedForMac = true;
          swapNativeView(false);

        } else if (enabled && detachedForMac) {
          swapNativeView(true);
          populate(toolBar);
        }

        toolBar.setVisible(enabled);

        // Keep the window at its original bounds
        if (original != null) {
          appWindow.getShell().setBounds(original);
        }

        // Visible: a hint of -1 (SWT.DEFAULT) lets the layout size the bar. Hidden: 0 on macOS and
        // 5 dp elsewhere.
        setBarHeightHint(toolBar, enabled ? -1 : WidgetUtils.dp(onMac ? 0 : 5));

        if (appWindow.getTabManager() != null) {
            appWindow.getTabManager().refresh();
        }
    }

    public static boolean isToolbarVisible() {
        // False when there is no bar or it is disposed.
        return toolBar != null && !toolBar.isDisposed() ? toolBar.isVisible() : false;
    }

    public static void toggleVisibility() {
        if (toolBar == null || toolBar.isDisposed()) {
            return;
        }
        // Redraw is suspended during the switch except on Windows, and re-enabled on every
        // platform afterwards.
        if (!onWindows) {
            toolBar.setRedraw(false);
        }
        setVisibleState(!toolBar.isVisible());
        toolBar.setRedraw(true);

        // After hiding, a notice tells the user how to bring the bar back through the View menu or
        // its shortcut.
        if (!toolBar.isVisible()) {
            NotificationManager.INSTANCE.showNotice(appWindow.getShell(), NotificationType.INFO,
                    "The global toolbar has been hidden and can be re-enabled through the View menu, " +
                    "or using the shortcut " + CommandId.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR.formatFirstKeyCombination());
        }
    }

    private static void saveVisibility(boolean b) {
        // Stores the negation, so true means hidden. Hiding writes true, and loadSettings then
        // returns false.
        AppSettings.getInstance().getPersistentFlags().putBoolean("AppWindow.shell.", !b);
    }

    private static boolean loadSettings() {
        ToolbarIconSettings.setIconSize(IconSize.fromInt(AppSettings.getInstance().getToolbarIconsSize()));
        ToolbarIconSettings.setTextVisible(AppSettings.getInstance().isToolbarShowLabels());

        // When no flag has been stored the default of false yields visible, so the bar shows on
        // first run.
        return !AppSettings.getInstance().getPersistentFlags().getBoolean("AppWindow.shell.", false);
    }

    public static void reloadSettings() {
        // Reapplies icon size and labels only. The visibility result is discarded and nothing is
        // rebuilt here.
        loadSettings();
    }

    private static void swapNativeView(boolean showInsteadOfHide) {
        // Does nothing except on older macOS with a live toolbar.
        if (toolBar == null || toolBar.isDisposed() || !onMac || isModernMac) {
          return;
        }

        try {
          if (showInsteadOfHide) {
              if (savedView != null) {
                  FieldUtils.writeField(toolBar, "view", savedView);
                  savedView = null;
              }
          } else {
              // Reads SWT Control's declared "view" field reflectively, saves the toolbar's view
              // and gives the toolbar the container's view. Any exception leaves the bar merely
              // cleared.
              Field viewField = Control.class.getDeclaredField("view");
              viewField.setAccessible(true);
              savedView = viewField.get(toolBar);
              Object blankView = viewField.get(container);
              FieldUtils.writeField(toolBar, "view", blankView);
          }
        } catch (Exception e) {
          // Ignore.
        }
    }

    static void showTooltip(MouseEvent e) {
        // Any previous popup is closed first, so at most one tooltip is open.
        hideTooltip();
        ToolItem item = toolBar.getItem(new Point(e.x, e.y));
        if (item == null) {
            return;
        }

        String text = tooltipText(item);
        if (text != null) {
            // The popup is placed at the cursor in display coordinates and marked when the item is
            // disabled.
            tooltip = new ToolTipPopup(toolBar.toDisplay(e.x, e.y), toolBar.getShell(), text, !item.isEnabled());
        }
    }

    private static String tooltipText(ToolItem item) {
        // Returns null for controls or items not recorded by the last populate, so they show no
        // tooltip.
        if ((ToolItemEntry) itemActions.get(item) == null) {
            return null;
        }
        ToolbarAction action = ((ToolItemEntry) itemActions.get(item)).getAction();
        EditionFeature appFeature = ((ToolItemEntry) itemActions.get(item)).getAppFeature();
        String tooltip = action.getToolTipText();
        // A disabled item gets a suffix naming the minimum edition that enables its feature.
        tooltip += item.isEnabled() ? "" : ".\n\nThis tool is available from Studio 3T " + appFeature.minimumEnablingEdition().displayString() + ".";
        return tooltip;
    }

    public static void hideTooltip() {
        if (tooltip != null) {
            tooltip.dispose();
        }
    }

    private static boolean isFeatureLocked(EditionFeature feature) {
        // Inside the add methods the feature is already known to be present, so there a lock comes
        // only from a trial license, and only when toolbarKey equals the empty string.
        return toolbarKey.equals("") && (AppInfo.activeLicense().isTrial() || !AppInfo.hasFeature(feature));
    }

    public static void setIconSize(IconSize size) {
        // Rebuilds at once with the new size, so install must already have created the toolbar.
        ToolbarIconSettings.setIconSize(size);
        rebuild();
    }

    public static IconSize getIconSize() {
        return ToolbarIconSettings.iconSize;
    }

    public static void setShowLabels(boolean show) {
        // Rebuilds at once so labels appear or disappear; install must already have run.
        ToolbarIconSettings.setTextVisible(show);
        rebuild();
    }

    public static boolean areLabelsShown() {
        return ToolbarIconSettings.isTextVisible();
    }

    /** Puts the toolbar back to large icons with labels, persisting both settings. */
    public static void restoreDefaults() {
        // Restores large icons with labels, and rebuilds only when a live toolbar exists.
        ToolbarIconSettings.setIconSize(IconSize.LARGE_ICONS);
        ToolbarIconSettings.setTextVisible(true);
        if (toolBar != null && !toolBar.isDisposed()) {
            rebuild();
        }
    }
}
