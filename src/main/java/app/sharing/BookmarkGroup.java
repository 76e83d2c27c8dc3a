/*
 * Builds the container of saved query items under one tree branch. At the root it gathers records
 * from five singleton stores. Under a shared folder it picks the bookmark folders whose object id
 * is among that folder's resource ids. reload turns those records into nodes in allNodes, links
 * each node to the node of its parent id, keeps as childNodes only the nodes whose parent ends up
 * being this group, and then reloads them. getName counts non-editable items in allNodes while
 * holding that map's lock.
 */
package app.sharing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import t3.eldanex.gui.aggregation.sources.ArchiveSourcePage;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.AlwaysShowAuthDbListener;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.eldanex.gui.editor.ExternalStore;
import t3.eldanex.gui.sqltab.SqlBookmarkStore;
import t3.utils.collectionview.CollectionViewRegistry;
import t3.utils.gui.icons.IconName;

public class BookmarkGroup<T, U> extends ContainerNode<T> {

    public BookmarkGroup(BookmarkableItem parent) {
        super(parent);
    }

    private List listChildren() {
        ArrayList children = new ArrayList<>();
        // The root lists entries from the five stores in this fixed order, and reload keeps that
        // order through its linked map.
        if (isRoot()) {
            List local = new ArrayList<>();
            local.addAll(AlwaysShowAuthDbListener.getInstance().loadAll());
            local.addAll(ArchiveSourcePage.getInstance().loadAll());
            local.addAll(CollectionViewRegistry.getInstance().loadAll());
            local.addAll(SqlBookmarkStore.getInstance().loadAll());
            local.addAll(ExternalStore.getInstance().loadAll());

            local.forEach((Consumer<OpenTarget>) b -> children.add(b.toItemRecord()));
        } else {
            // Outside the root the parent must be a DataSourceNode or the cast fails; folders
            // without an object id are skipped, and the rest are matched by hex string against the
            // shared resource ids.
            List sharedIds = ((DataSourceNode) getParent()).getPayload().getResourceIds();

            BookmarkManager.listAllFolders().stream()
                    .filter(b -> b.getObjectId() != null && sharedIds.contains(b.getObjectId().toHexString()))
                    .forEach(children::add);
        }
        return children;
    }

    @Override
    public void reload() {
        // Keyed by descriptor id: a later record with the same id replaces the earlier value but
        // keeps the first one's position, so each id yields one node.
        Map<String, t3.model.ItemRecord> updatedMap = new LinkedHashMap<>();
        listChildren().forEach((Consumer<t3.model.ItemRecord>) i -> updatedMap.put(i.getDescriptor().getId(), i));
        allNodes.clear();
        // Every node is created without a parent first, because a parent may come later in the map
        // than its child.
        updatedMap.values().forEach(item -> allNodes.put(item, item.createNode(null)));
        // Links each node to the node of its parent id, passing this group as well; when no record
        // has that parent id, the allNodes lookup is done with a null key.
        allNodes.forEach((item, node) -> node.adoptParent(allNodes.get(updatedMap.get(item.getDescriptor().getParentId())), this));
        childNodes.clear();
        // Only nodes whose parent is now this group become direct children; the rest hang below
        // other nodes.
        synchronized (allNodes) {
            allNodes.entrySet().stream()
                    .filter(entry -> entry.getValue().getParent() == this)
                    .forEach(entry -> childNodes.put(entry.getKey(), entry.getValue()));
        }
        childNodes.values().forEach(MenuBuilder::reload);
    }

    @Override
    public String getName() {
        synchronized (allNodes) {
            // Example: at the root with five items, three of them not editable, the name is My
            // queries (3).
            return (isRoot() ? "My" : "Shared") + " queries ("
                    + allNodes.keySet().stream().filter(item -> !item.getDescriptor().isEditable()).count() + ")";
        }
    }

    @Override
    public IconName getIcon() {
        return IconName.FolderBookmarks;
    }

    @Override
    public boolean accepts(MenuBuilder entry) {
        // Only QueryNode entries may be placed in this group.
        return entry instanceof QueryNode;
    }
}
