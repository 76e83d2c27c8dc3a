/*
 * Remembers which nodes of a JFace tree are expanded, per tab, and restores and persists them
 * through a settings file. State lives in static maps keyed by tab name, so every instance for the
 * same tab works on one shared parent-to-children map, and every save writes all tabs together.
 * The file is read once, by the first instance constructed, because loadSettings sets a static
 * flag. Shared (team) entries whose data source is not yet among the tree roots are staged in
 * pendingShared and turned into live nodes later through applyShared.
 */
package t3.eldanex.gui.actions;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.pmw.tinylog.Logger;

import app.sharing.BookmarkableItem;
import app.sharing.DataSourceNode;
import app.sharing.LocalNode;
import app.sharing.MenuBuilder;
import app.sharing.QueryKeys;
import app.sharing.QueryNode;
import app.utils.AppPaths;
import app.utils.FeatureFlags;
import app.utils.SettingsFile;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.widgets.WidgetUtils;

/**
 * Subclasses supply initialize and onSharedChanged; the constructor calls initialize only after
 * the tab's maps are bound.
 */
public abstract class ExpandedNodesState {

    private static final int FILE_VERSION = 2;
    private static final String VERSION_KEY = "VERSION";
    private static final String EXPANDED_NODES_KEY = "EXPANDED_NODES";
    private static final String EXPANDED_NODES_SHARED_KEY = "EXPANDED_NODES_SHARED";
    private static final String FILE_NAME = "query-manager.settings";

    /**
     * addEntry compares this with the number of parent keys in a map, not with the size of any
     * child set.
     */
    private static final int MAX_ENTRIES_PER_NODE = 100;
    /**
     * Stored key for the local root; loadLocal matches it to the first tree root whose isLocal()
     * is true.
     */
    private static final String LOCAL_KEY = "local0";

    private TreeViewer treeViewer;

    /**
     * Tab name to LinkedHashMap of parent MenuBuilder to LinkedHashSet of expanded child
     * MenuBuilders; loadLocal replaces the whole map.
     */
    private static Map savedExpanded = new HashMap<>();
    private static Map savedSharedExpanded = new HashMap<>();
    /**
     * Tab name to map of connection hex id to the set of query ids still waiting for their data
     * source to appear in the tree.
     */
    private static Map pendingShared = new HashMap<>();

    /**
     * Set before the file is read, so a second instance never reloads, even with different tree
     * roots.
     */
    private static boolean settingsLoaded = false;
    /**
     * Only loadShared sets these to true; applyShared resets hasPendingShared, and isSharedOnly
     * combines them.
     */
    private static boolean hasPendingShared = false;
    private static boolean sharedChanged = false;

    /**
     * The same map object is stored in savedExpanded under tabName, so changes made here are what
     * snapshot writes out.
     */
    private final LinkedHashMap localExpanded;
    private LinkedHashMap sharedExpanded;
    private String tabName;
    /**
     * Package-visible callback that forwards (node, hash) to the subclass's onSharedChanged.
     */
    final BiConsumer nodeExpander;

    /**
     * loadSettings must run first: loadLocal reassigns savedExpanded, and reading it earlier would
     * bind this tab to a discarded map.
     */
    public ExpandedNodesState(TreeViewer tree, List treeRoots, SavedQueriesTab... tab) {
        this.treeViewer = tree;
        loadSettings(treeRoots);
        // Several tabs produce one key joined with spaces, e.g. tabs "A" and "B" give "A B".
        this.tabName = Stream.of(tab).map(SavedQueriesTab::getTabName).collect(Collectors.joining(" "));
        localExpanded = (LinkedHashMap) savedExpanded.getOrDefault(this.tabName, new LinkedHashMap<>());
        sharedExpanded = (LinkedHashMap) savedSharedExpanded.getOrDefault(this.tabName, new LinkedHashMap<>());
        // Putting the maps back registers a new tab, so saveSettings includes it even before
        // anything is expanded.
        savedExpanded.put(this.tabName, localExpanded);
        savedSharedExpanded.put(this.tabName, sharedExpanded);
        nodeExpander = (BiConsumer<DataSourceNode, String>) this::onSharedChanged;
        initialize();
    }

    /**
     * Rebuilds the local map from what the tree shows now; the shared map is not cleared, only
     * added to.
     */
    public void captureExpanded(TreeViewer tree) {
        if (tree == null)
            return;
        localExpanded.clear();
        // Each expanded element goes through addNode, which saves the settings file once per
        // element.
        Arrays.stream(tree.getExpandedElements()).forEach(o -> {
            if (o instanceof MenuBuilder)
                addNode((MenuBuilder) o);
        });
    }

    public static boolean isSharedOnly() {
        return !hasPendingShared && sharedChanged;
    }

    /**
     * Evicts the first-inserted parent key when 100 keys exist; the check runs before the parent
     * lookup, so it also evicts when parent is already a key. A duplicate child is ignored by the
     * set.
     */
    private void addEntry(LinkedHashMap map, MenuBuilder parent, MenuBuilder child) {
        // drop the oldest parent entry once the limit is reached
        if (map.size() >= MAX_ENTRIES_PER_NODE) {
            Iterator it = map.entrySet().iterator();
            it.next();
            it.remove();
        }
        map.computeIfAbsent(parent, k -> new LinkedHashSet<>());
        ((LinkedHashSet) map.get(parent)).add(child);
    }

    /**
     * An identity check, not equals, skips a node recorded under itself.
     */
    private void recordExpansion(MenuBuilder parent, MenuBuilder child, boolean isLocal) {
        if (parent == child)
            return;
        if (isLocal) {
            addEntry(localExpanded, parent, child);
        } else if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            addEntry(sharedExpanded, parent, child);
        }
        saveSettings();
    }

    /**
     * A local node whose parent is not a key in the local map falls through to the shared map
     * check.
     */
    public void removeNode(MenuBuilder node) {
        if (node == null)
            return;
        MenuBuilder parent = node.getParent();
        if (node.isLocal() && localExpanded.containsKey(parent)) {
            ((LinkedHashSet) localExpanded.get(parent)).remove(node);
        } else if (sharedExpanded.containsKey(parent)) {
            ((LinkedHashSet) sharedExpanded.get(parent)).remove(node);
        }
        saveSettings();
    }

    public void addNode(MenuBuilder node) {
        if (node == null)
            return;
        recordExpansion(node.getParent(), node, node.isLocal());
    }

    /** A node added to the tree keeps its parent shown expanded. */
    public void itemAdded(MenuBuilder node) {
        // Records the parent under its own parent, so restore expands the parent.
        if (node != null)
            addNode(node.getParent());
    }

    /**
     * Expanding records the node under its parent; collapsing removes it. Afterwards the same
     * state is applied recursively to every child that itself has children, so leaves are never
     * recorded.
     */
    public void setExpansion(MenuBuilder node, boolean expanded) {
        if (node == null)
            return;

        MenuBuilder parent = node.getParent();

        if (expanded) {
            recordExpansion(parent, node, node.isLocal());
        } else {
            if (!node.isLocal()) {
                if (sharedExpanded.containsKey(parent)) {
                    // Collapsing a BookmarkableItem drops the whole parent entry, including its
                    // other recorded children; other nodes remove only themselves.
                    if (node instanceof BookmarkableItem)
                        sharedExpanded.remove(parent);
                    else
                        ((LinkedHashSet) sharedExpanded.get(parent)).remove(node);
                }
            } else if (localExpanded.containsKey(parent)) {
                if (node instanceof BookmarkableItem)
                    localExpanded.remove(parent);
                else
                    ((LinkedHashSet) localExpanded.get(parent)).remove(node);
            }
            // Only the collapse path saves here; the expand path saved inside recordExpansion.
            saveSettings();
        }

        node.getChildren().forEach((Consumer<MenuBuilder>) menuBuilder -> {
            if (!menuBuilder.getChildren().isEmpty())
                setExpansion(menuBuilder, expanded);
        });
    }

    /**
     * Redraw is off while many nodes expand, and the finally block turns it back on even if a
     * restore throws.
     */
    public void restoreExpanded(TreeViewer tree) {
        if (tree == null)
            return;
        tree.getTree().setRedraw(false);
        try {
            // Local entries are restored before shared ones.
            restoreLocal(tree);
            restoreShared(tree);
        } finally {
            tree.getTree().setRedraw(true);
        }
    }

    public void restoreLocal(TreeViewer tree) {
        if (tree == null) {
            return;
        }
        if (!localExpanded.isEmpty()) {
            expandAll(tree, localExpanded);
        }
    }

    public void restoreShared(TreeViewer tree) {
        if (tree == null)
            return;
        // Shared entries are restored only while TEAM_SHARING is on, even if the file held some.
        if (FeatureFlags.TEAM_SHARING.isEnabled() && !sharedExpanded.isEmpty()) {
            expandAll(tree, sharedExpanded);
        }
    }

    /**
     * Subclasses receive a data source and a query id; applyShared has the same parameters.
     */
    abstract public void onSharedChanged(DataSourceNode node, String hash);

    /**
     * Only the recorded children are passed to setExpandedState; the parent keys are not expanded
     * themselves. Parents are visited in insertion order, and each expansion goes through
     * WidgetUtils.runOnDisplay.
     */
    private void expandAll(TreeViewer tree, LinkedHashMap expanded) {
        expanded.keySet().forEach(o -> {
            LinkedHashSet hashSet = (LinkedHashSet) expanded.get(o);
            if (!hashSet.isEmpty()) {
                hashSet.forEach((Consumer<MenuBuilder>) child -> {
                    if (child != null)
                        WidgetUtils.runOnDisplay(tree, () -> tree.setExpandedState(child, true));
                });
            }
        });
    }

    abstract public void initialize();


    private static Map snapshot(boolean shared) {
        if(shared)
            return snapshotMap(savedSharedExpanded);

        return snapshotMap(savedExpanded);
    }

    // converts the expanded nodes of each tab into storable keys and query hashes
    private static Map snapshotMap(Map saved) {
        HashMap snapshot = new HashMap<>();
        saved.forEach((BiConsumer<String, LinkedHashMap>) (tab, expandedNodes) -> {
            LinkedHashMap snapshotNodes = new LinkedHashMap<>();
            expandedNodes.forEach((BiConsumer<MenuBuilder, LinkedHashSet<MenuBuilder>>) (node, children) -> {
                Set snapshotChildren = children.stream()
                        .filter(QueryNode.class::isInstance)
                        .map(QueryNode.class::cast).map(QueryKeys::getId).collect(Collectors.toSet());

                // Several LocalNode parents overwrite one another under the single local key.
                // Parents of any other type are left out, and so is a DataSourceNode while
                // TEAM_SHARING is off.
                if(node instanceof LocalNode) {
                    snapshotNodes.put(LOCAL_KEY, snapshotChildren);
                } else if(FeatureFlags.TEAM_SHARING.isEnabled() && node instanceof DataSourceNode) {
                    String hex = ((DataSourceNode) node).getConnection().getId().toHexString();
                    snapshotNodes.put(hex, snapshotChildren);
                }
            });
            // A tab with no storable parents is still written, with an empty map.
            snapshot.put(tab, snapshotNodes);
        });
        return snapshot;
    }

    /**
     * For each tab and each stored connection hex id, it finds the matching DataSourceNode among
     * the tree roots and collects its live QueryNodes whose id was saved. Ids for absent data
     * sources go to pendingShared.
     */
    private static void loadShared(Map loadedMap, List treeNodes) {
        pendingShared = new HashMap<>();
        if(!FeatureFlags.TEAM_SHARING.isEnabled())
            return;

        if (loadedMap != null && !loadedMap.isEmpty()) {
            loadedMap.forEach((BiConsumer<String, LinkedHashMap>) (tabName, savedNodes) -> {
                LinkedHashMap stagedShared = new LinkedHashMap<>();
                LinkedHashMap activeShared = new LinkedHashMap<>();
                if (savedNodes != null && !savedNodes.isEmpty()) {
                    ((LinkedHashMap) savedNodes).keySet().forEach(hashSource -> {
                        MenuBuilder matchedNode = null;
                        matchedNode = (MenuBuilder) treeNodes.stream().filter(DataSourceNode.class::isInstance)
                                .filter(t -> ((DataSourceNode) t).getConnection().getId().toHexString().equals(hashSource))
                                .findFirst().orElse(null);

                        // data source not present yet, keep its entries for later
                        if (matchedNode == null) {
                            // The stored set itself is staged, so applyShared later removes ids
                            // from this same set object.
                            stagedShared.computeIfAbsent(hashSource, ((LinkedHashMap) savedNodes)::get);
                            // Returning from the lambda moves on to the next stored hex id.
                            return;
                        }

                        Set hashes = (Set) ((LinkedHashMap) savedNodes).get(hashSource);
                        activeShared.computeIfAbsent(matchedNode, node -> new LinkedHashSet<>());

                        // The first level pushes all children of the root node; deeper levels push
                        // only QueryNode children, so the walk descends through QueryNodes alone.
                        Stack tempStack = new Stack<>();
                        if (matchedNode instanceof BookmarkableItem)
                            tempStack.addAll(((BookmarkableItem) matchedNode).getRootNode().getChildren());

                        MenuBuilder rootNode = matchedNode;
                        while (!tempStack.isEmpty()) {
                            MenuBuilder current = (MenuBuilder) tempStack.pop();
                            try {
                                if (current instanceof QueryNode) {
                                    QueryNode queryNode = (QueryNode) current;
                                    // A query must be valid, have a query, and have its id in the
                                    // saved set.
                                    if (current.isValid() && queryNode.getQuery() != null && hashes.contains(queryNode.getId())) {
                                        ((LinkedHashSet) activeShared.get(rootNode)).add(queryNode);
                                    }
                                }
                                if (!current.getChildren().isEmpty())
                                    tempStack.addAll(Arrays.stream(current.getChildren().toArray())
                                            .filter(QueryNode.class::isInstance).map(QueryNode.class::cast).toList());
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                        }
                    });
                    pendingShared.put(tabName, stagedShared);
                    // This replaces any shared map already held for the tab; a tab whose saved map
                    // was empty is neither staged nor replaced.
                    savedSharedExpanded.put(tabName, activeShared);
                    // The flags stay true once set; nothing here resets them for a later tab.
                    if (!stagedShared.isEmpty())
                        hasPendingShared = true;
                    if (!activeShared.isEmpty()) {
                        sharedChanged = true;
                    }
                    return;
                }
            });
        }
    }

    /**
     * Only entries under the local key are restored, matched to the first root whose isLocal() is
     * true; hex-keyed entries are skipped. A tab whose saved map is empty is not re-added, so the
     * constructor gives it a fresh map.
     */
    private static void loadLocal(Map loadedMap, List treeNodes) {
        savedExpanded = new HashMap<>();
        if (loadedMap != null && !loadedMap.isEmpty()) {
            loadedMap.forEach((BiConsumer<String, LinkedHashMap>) (tabName, savedNodes) -> {
                LinkedHashMap activeLocal = new LinkedHashMap<>();
                if (savedNodes != null && !savedNodes.isEmpty()) {
                    ((LinkedHashMap) savedNodes).keySet().forEach(hashSource -> {
                        MenuBuilder matchedNode = null;
                        if (hashSource.equals(LOCAL_KEY)) {
                            matchedNode = (MenuBuilder) treeNodes.stream().filter(n -> ((MenuBuilder) n).isLocal()).findFirst()
                                    .orElse(null);
                        }
                        if (matchedNode == null)
                            return;

                        Set hashes = (Set) ((LinkedHashMap) savedNodes).get(hashSource);
                        activeLocal.computeIfAbsent(matchedNode, node -> new LinkedHashSet<>());

                        Stack tempStack = new Stack<>();
                        if (matchedNode instanceof BookmarkableItem)
                            tempStack.addAll(((BookmarkableItem) matchedNode).getRootNode().getChildren());

                        MenuBuilder rootNode = matchedNode;
                        while (!tempStack.isEmpty()) {
                            MenuBuilder current = (MenuBuilder) tempStack.pop();
                            if (current instanceof QueryNode) {
                                QueryNode queryNode = (QueryNode) current;
                                if (current.isValid() && queryNode.getQuery() != null && hashes.contains(queryNode.getId())) {
                                    ((LinkedHashSet) activeLocal.get(rootNode)).add(current);
                                }
                            }
                            if (!current.getChildren().isEmpty())
                                tempStack.addAll(Arrays.stream(current.getChildren().toArray()).filter(QueryNode.class::isInstance).map(QueryNode.class::cast).toList());
                        }
                    });
                    savedExpanded.put(tabName, activeLocal);
                }
            });
        }
    }

    /**
     * Root nodes are available only through BookmarkTreeContentProvider; with any other provider,
     * or no viewer, applyShared can match nothing.
     */
    private List getTreeNodes() {
        if (treeViewer != null) {
            IContentProvider provider = treeViewer.getContentProvider();
            if (provider instanceof BookmarkTreeContentProvider) {
                List nodes = ((BookmarkTreeContentProvider) provider).getRootNodes();
                return nodes;
            }
        }
        return Collections.emptyList();
    }


    /**
     * Called when a data source's query id becomes known. It scans every tab's pending entries,
     * not only this instance's tab, moves matching queries into that tab's saved shared map, and
     * removes the id from the staged set.
     */
    public void applyShared(DataSourceNode node, String computedHash) {
        // Nothing is pending, so shared restore counts as finished; isSharedOnly then turns true.
        if (pendingShared == null || pendingShared.isEmpty()) {
            hasPendingShared = false;
            sharedChanged = true;
            return;
        }

        // Only this instance's tab is checked; other tabs with empty pending maps stay in
        // pendingShared.
        if (pendingShared.containsKey(tabName) && ((LinkedHashMap) pendingShared.get(tabName)).isEmpty()) {
            pendingShared.remove(tabName);
            hasPendingShared = false;
            sharedChanged = true;
            return;
        }

        HashMap activatedNodes = new HashMap<>();

        pendingShared.forEach((BiConsumer<String, LinkedHashMap>) (tabNameKey, pendingNodes) -> {
            LinkedHashMap activeNodes = new LinkedHashMap<>();

            if (pendingNodes == null || pendingNodes.isEmpty()) {
                return;
            }

            Set pendingKeys = ((LinkedHashMap) pendingNodes).keySet();
            MenuBuilder matchedNode = null;
            String hex = node.getConnection().getId().toHexString();
            boolean isInPending = pendingKeys.contains(hex);

            // The node must be staged under its hex id and be among the current tree roots.
            if (isInPending && getTreeNodes().contains(node)) {
                matchedNode = node;
            }

            if (matchedNode == null) {
                return;
            }

            // An empty staged set means every saved id was applied; removing through the keySet
            // view deletes the hex entry from the pending map.
            if (((Set) pendingNodes.get(hex)).isEmpty()) {
                Set k = ((LinkedHashMap) pendingNodes).keySet();
                k.removeIf(s -> s.equals(hex));
                return;
            }

            activeNodes.computeIfAbsent(matchedNode, m -> new LinkedHashSet<>());
            Stack tempStack = new Stack<>();
            tempStack.addAll(((BookmarkableItem) matchedNode).getRootNode().getChildren());
            DataSourceNode rootNode = (DataSourceNode) matchedNode;

            while (!tempStack.isEmpty()) {
                MenuBuilder current = (MenuBuilder) tempStack.pop();
                try {
                    if (current instanceof QueryNode) {
                        QueryNode queryNode = (QueryNode) current;
                        if (current.isValid() && queryNode.getQuery() != null) {
                            // Only the query whose id equals computedHash is taken, e.g. with
                            // staged {h1, h2} and computedHash h2, only h2's node is added and h1
                            // stays staged.
                            if (queryNode.getId().equals(computedHash)) {
                                ((LinkedHashSet) activeNodes.get(rootNode)).add(queryNode);
                            }
                        }
                    }
                    if (!current.getChildren().isEmpty())
                        tempStack.addAll(Arrays.stream(current.getChildren().toArray())
                                .filter(QueryNode.class::isInstance).map(QueryNode.class::cast).toList());
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            ((Set) pendingNodes.get(hex)).removeIf(h -> h.equals(computedHash));
            activatedNodes.put(tabNameKey, activeNodes);
            if (!activeNodes.isEmpty()) {
                mergeShared(activeNodes, tabNameKey, node);
            }
        });
    }

    private void mergeShared(LinkedHashMap loaded, String tabName, DataSourceNode node) {
        // This works on the tab named by the argument, which may differ from this instance's own
        // tab; this instance's sharedExpanded is left pointing at its own tab's map.
        LinkedHashMap tabShared = (LinkedHashMap) savedSharedExpanded.getOrDefault(tabName, new LinkedHashMap());
        tabShared.computeIfAbsent(node, n -> new LinkedHashSet<>());
        if (tabShared.containsKey(node)) {
            // loaded is keyed by the same node, so the children are those collected in
            // applyShared.
            Collection children = (Collection) loaded.get(node);
            ((LinkedHashSet) tabShared.get(node)).addAll(children);
        }
        // Storing the map registers it when the tab had none, so saveSettings writes the merged
        // entries.
        savedSharedExpanded.put(tabName, tabShared);
        saveSettings();
    }

    /**
     * hasPendingShared is left as is, so isSharedOnly stays false until applyShared runs with an
     * empty pending map.
     */
    public void clearPending() {
        pendingShared.clear();
    }

    /**
     * Without the local section nothing is loaded, and the shared section is ignored too. The
     * version key is not checked when reading.
     */
    private static void loadSettings(List treeNodes) {
        if (!settingsLoaded) {
            settingsLoaded = true;
        } else {
            return;
        }
        Map settings = SettingsFile.readMap(settingsPath());
        if (settings != null && settings.containsKey(EXPANDED_NODES_KEY)) {
            loadLocal((Map) settings.get(EXPANDED_NODES_KEY), treeNodes);
            if (!settings.containsKey(EXPANDED_NODES_SHARED_KEY)) {
                return;
            }
            loadShared((Map) settings.get(EXPANDED_NODES_SHARED_KEY), treeNodes);
        }
    }

    /**
     * Rebuilds the whole file from every tab's static maps on each call; the shared section is
     * written only while TEAM_SHARING is on.
     */
    private static void saveSettings() {
        Map m = new HashMap<>();
        m.put(VERSION_KEY, FILE_VERSION);
        m.put(EXPANDED_NODES_KEY, snapshot(false));
        if (FeatureFlags.TEAM_SHARING.isEnabled())
            m.put(EXPANDED_NODES_SHARED_KEY, snapshot(true));

        SettingsFile.writeMap(settingsPath(), m);
    }

    private static Path settingsPath() {
        return AppPaths.getRoamingFile(FILE_NAME);
    }
}
