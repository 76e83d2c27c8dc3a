/*
 * Builds the preferences category tree: one CategoryNode per category, each owning a page created
 * on parent, with section pages that list their child categories as links. Top-level nodes go into
 * an insertion-ordered set that becomes the roots of the returned CategorySearchIndex. The index
 * is filled later, by a task queued on the display thread, so a search made right after create
 * finds nothing until that task runs. onSelect goes to every section page for its links;
 * onExternal goes only to the external tools section.
 */
package t3.utils.gui.highlight;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.FeatureFlags;
import app.utils.document.FieldType;
import t3.utils.gui.collection.AdvancedOptionsPane;
import t3.utils.gui.collection.AiHelperSettingsPage;
import t3.utils.gui.preferences.pages.history.CollectionHistoryPage;
import t3.utils.gui.collection.DatabaseToolsPane;
import t3.utils.gui.collection.DocumentSettingsPage;
import t3.utils.gui.collection.GeneralSettingsPage;
import t3.utils.gui.collection.IntelliShellSettingsPage;
import t3.utils.gui.collection.JdbcDriversPage;
import t3.utils.gui.collection.KeymapPage;
import t3.utils.gui.collection.LegacyUuidPage;
import t3.utils.gui.collection.NotificationSettingsPanel;
import t3.utils.gui.collection.ParallelOperationsPage;
import t3.utils.gui.collection.SecurityPage;
import t3.utils.gui.collection.TeamSharingPage;
import t3.utils.gui.collection.ViewListPage;
import t3.utils.gui.collection.ViewPreferencesPage;
import t3.utils.gui.dialogs.preferences.collection.items.CategoryLinkItem;
import t3.utils.gui.dialogs.preferences.collection.items.SelectableFieldKind;
import t3.utils.gui.prefs.colors.types.model.ViewEditorItem;

public class PreferencesBuilder {
    /**
     * Every page is constructed here with parent as its composite, whether or not its node ends up
     * in the index.
     */
    public static CategorySearchIndex create(
        Composite parent,
        Consumer onSelect,
        Consumer onExternal
    ) {
        // LinkedHashSet keeps the order of the add calls below, so the roots come back in that
        // order and the index task starts from the first one.
        Set categories = new LinkedHashSet<CategoryNode>();
                
        // Appearance and behavior
        CategoryNode appearance =
            new CategoryNode(
                PreferenceCategoryType.APPEARANCE,
                new ViewPreferencesPage(parent)
            );
        CategoryNode behavior =
            new CategoryNode(
                PreferenceCategoryType.BEHAVIOR,
                new DocumentSettingsPage(parent)
            );
        CategoryNode notifications =
            new CategoryNode(
                PreferenceCategoryType.NOTIFICATIONS,
                new NotificationSettingsPanel(parent)
            );
        // Colors
        List fieldTypes = List.of(FieldType.getSelectableTypes());
        List fieldKinds = List.of(SelectableFieldKind.values());

        // Each view page reads its color definitions from the app settings through a supplier and
        // writes them back through a consumer, one pair per view.
        CategoryNode tableViewNode =
            new CategoryNode(
                    PreferenceCategoryType.TABLE_VIEW,
                new ViewListPage(
                        parent,
                        PreferenceCategoryType.TABLE_VIEW.getCategoryName(),
                        ViewEditorItem.defaultItem(),
                        fieldTypes,
                        () -> app.utils.uuid.AppSettings.getInstance().getTableViewColorDefinitions(),
                        (Consumer<ViewEditorItem>) (colors -> app.utils.uuid.AppSettings.getInstance().setTableViewColorDefinitions(colors)),
                        true
                )
            );
        // Both view nodes must exist before the pending items are set below: the table page gets
        // an item named after the tree view that calls the tree page's copySettings, and the tree
        // page gets the reverse.
        CategoryNode treeViewNode =
            new CategoryNode(
                    PreferenceCategoryType.TREE_VIEW,
                new ViewListPage(
                        parent,
                        PreferenceCategoryType.TREE_VIEW.getCategoryName(),
                        ViewEditorItem.defaultItem(),
                        fieldTypes,
                        () -> app.utils.uuid.AppSettings.getInstance().getTreeViewColorDefinitions(),
                        (Consumer<ViewEditorItem>) (colors -> app.utils.uuid.AppSettings.getInstance().setTreeViewColorDefinitions(colors)),
                        true
                )
            );
        CategoryNode jsonViewNode =
            new CategoryNode(
                    PreferenceCategoryType.JSON_VIEW_EDITORS,
                new ViewListPage(
                        parent,
                        PreferenceCategoryType.JSON_VIEW_EDITORS.getCategoryName(),
                        ViewEditorItem.defaultEditor(),
                        fieldKinds,
                        () -> app.utils.uuid.AppSettings.getInstance().getEditorColorDefinitions(),
                        (Consumer<ViewEditorItem>) (colors -> app.utils.uuid.AppSettings.getInstance().setEditorColorDefinitions(colors)),
                        false
                )
            );
        ((ViewListPage) tableViewNode.getPage()).setPendingItems(List.of(
                new CategoryLinkItem(
                    PreferenceCategoryType.TREE_VIEW.getCategoryName(),
                    ((ViewListPage) treeViewNode.getPage())::copySettings
                )
        ));
        ((ViewListPage) treeViewNode.getPage()).setPendingItems(List.of(
                new CategoryLinkItem(
                    PreferenceCategoryType.TABLE_VIEW.getCategoryName(),
                    ((ViewListPage) tableViewNode.getPage())::copySettings
                )
        ));
        
        // This order, JSON then table then tree, is both the order of links on the Colors section
        // page and the node's child order.
        List colors =
            Arrays.asList(jsonViewNode, tableViewNode, treeViewNode);

        // Colors is a nested section: its node becomes a child of Appearance and behavior, and the
        // same list serves as its page's links and its children.
        CategoryNode colorsNode =
            new CategoryNode(
                PreferenceCategoryType.COLORS,
                new SectionPage(
                    parent,
                    "Customize the color scheme of selected data types in Acme Explorer.\n",
                    onSelect,
                    colors
                ),
                colors
            );

        // Colors comes last, so its link follows the three plain pages.
        List appearanceAndBehaviorCategories =
            Arrays.asList(appearance, behavior, notifications, colorsNode);
            
        // Appearance and behavior is the first root added.
        categories.add(
            new CategoryNode(
                PreferenceCategoryType.APPEARANCE_AND_BEHAVIOR,
                new SectionPage(
                    parent,
                    "Customize Acme Explorer appearance and behavior to fit your needs: change themes, colors and notifications.",
                    onSelect,
                    appearanceAndBehaviorCategories
                ),
                appearanceAndBehaviorCategories
            )
        );
        
        // Tools
        List toolsCategory =
            List.of(
                new CategoryNode(
                    PreferenceCategoryType.INTELLISHELL,
                    new IntelliShellSettingsPage(parent)
                )
            );
            
        // Tools has a single child, held in an immutable List.of.
        categories.add(
            new CategoryNode(
                PreferenceCategoryType.TOOLS,
                new SectionPage(
                    parent,
                    "Customize the main tools available in Acme Explorer, and tailor their features to suit your workflow and needs.",
                    onSelect,
                    toolsCategory
                ),
                toolsCategory
            )
        );
        
        // External tools
        CategoryNode mongodbToolsCategory =
            new CategoryNode(
                PreferenceCategoryType.MONGODB_TOOLS,
                new DatabaseToolsPane(parent)
            );
        CategoryNode aiHelperCategory =
            new CategoryNode(
                PreferenceCategoryType.AIHELPER,
                new AiHelperSettingsPage(parent)
            );
        CategoryNode jdbcDriversCatgory =
            new CategoryNode(
                PreferenceCategoryType.JDBC_DRIVERS,
                new JdbcDriversPage(parent)
            );
        // Mutable ArrayList copy of the three external tool nodes; only this section also gets
        // onExternal, which SectionPage uses for the JDBC drivers link.
        ArrayList externalTools =
            new ArrayList(
                Arrays.asList(
                    aiHelperCategory,
                    mongodbToolsCategory,
                    jdbcDriversCatgory
                )
            );
            
        categories.add(
            new CategoryNode(
                PreferenceCategoryType.EXTERNAL_TOOLS,
                new SectionPage(
                    parent,
                    "Integrate external applications and services to enhance functionality and leverage cutting-edge technologies.",
                    onSelect,
                    externalTools,
                    onExternal
                ),
                externalTools
            )
        );
        
        // Team Sharing
        if (FeatureFlags.TEAM_SHARING.isEnabled(true)) {
            // Added as a childless root only when the flag check returns true; otherwise no node
            // for it exists in the tree or the index.
            CategoryNode teamSharingCategory =
                new CategoryNode(
                    PreferenceCategoryType.TEAM_SHARING,
                    new TeamSharingPage(parent)
                );
            categories.add(teamSharingCategory);
        }
        
        // Collection history
        CategoryNode collectionHistoryCategory =
            new CategoryNode(
                PreferenceCategoryType.COLLECTION_HISTORY,
                new CollectionHistoryPage(parent)
            );
        // The roots added from here to the next section are leaf pages with no section page of
        // their own.
        categories.add(collectionHistoryCategory);
        
        // Background operations
        CategoryNode backgroundOpsCategory =
            new CategoryNode(
                PreferenceCategoryType.BACKGROUND_OPERATIONS,
                new ParallelOperationsPage(parent)
            );
        categories.add(backgroundOpsCategory);
        
        // Keymap
        CategoryNode keymapCategory =
            new CategoryNode(
                PreferenceCategoryType.KEYMAP,
                new KeymapPage(parent)
            );
        categories.add(keymapCategory);
        
        // Online
        CategoryNode onlineCategory =
            new CategoryNode(
                PreferenceCategoryType.ONLINE,
                new GeneralSettingsPage(parent)
            );
        categories.add(onlineCategory);
        
        // Advanced settings
        CategoryNode networkAdvancedCategory =
            new CategoryNode(
                PreferenceCategoryType.NETWORK,
                new AdvancedOptionsPane(parent)
            );
        CategoryNode securityCategory =
            new CategoryNode(
                PreferenceCategoryType.SECURITY,
                new SecurityPage(parent)
            );
        CategoryNode legacyUUIDCategory =
            new CategoryNode(
                PreferenceCategoryType.LEGACY_UUID,
                new LegacyUuidPage(parent)
            );
            
        // Network, security and legacy UUID pages are grouped under the Advanced settings section.
        List advancedSettingsCategory =
            Arrays.asList(
                    networkAdvancedCategory,
                    securityCategory,
                    legacyUUIDCategory
            );
            
        categories.add(
            new CategoryNode(
                PreferenceCategoryType.ADVANCED_SETTINGS,
                new SectionPage(
                    parent,
                    "Enhance data security through authentication protocols, encryption methods, and access controls, while enabling compatibility with older systems using legacy UUID support.",
                    onSelect,
                    advancedSettingsCategory
                ),
                advancedSettingsCategory
            )
        );
        
        // The index holds the categories set itself, so the roots it reports are exactly the nodes
        // added above.
        CategorySearchIndex searchIndex = new CategorySearchIndex(categories);
        
        // The display comes from the parent's shell, so the task runs on the thread that owns
        // these widgets.
        Display display = parent.getShell().getDisplay();
        // asyncExec queues this work on the UI thread and returns at once, so create returns an
        // empty index that fills when the task runs.
        display.asyncExec( () -> {
            // The deque starts with the roots and children are pushed onto its head, so the walk
            // is depth-first pre-order with each node's children taken last-first: for children a,
            // b, c, c is popped next.
            Deque pageQueue = new ArrayDeque<>(categories);
            
            while (!pageQueue.isEmpty()) {
                CategoryNode currentNode = (CategoryNode) pageQueue.pop();
                // Checked for every node: in the free edition the JDBC drivers and collection
                // history nodes are left out of the index, while every other node is indexed.
                boolean isFree = app.utils.AppInfo.getInstance().isFreeEdition();
                boolean isProFeature =
                    PreferenceCategoryType.JDBC_DRIVERS.getCategoryName().equals(currentNode.getName())
                    || PreferenceCategoryType.COLLECTION_HISTORY.getCategoryName().equals(currentNode.getName());
                
                if (!isFree || !isProFeature) {
                    // The key is the lower-cased category name, which suits
                    // CategorySearchIndex.search lower-casing only the query.
                    searchIndex.addToIndex(
                        currentNode,
                        ((CategoryNode) currentNode).getName().toLowerCase()
                    );
                }
                
                CategoryNode categoryNode = (CategoryNode) currentNode;
                // Called for every node in the tree; the returned control is discarded, so only
                // the call's effect on the page matters.
                categoryNode.getPage().getControl();
                Deque childrenQueue = (Deque) pageQueue;
                List children = categoryNode.getChildren();
                // Children of a node left out of the index are still queued, so the free-edition
                // check never hides a node's children.
                for (CategoryNode child : (List<CategoryNode>) children) {
                    childrenQueue.push(child);
                }
            }
        } );
        
        return searchIndex;
    }
}
