package t3.eldanex.gui.actions;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;

import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.items.ItemMapper;
import app.sharing.invite.ResourceAdapter;
import app.sharing.QueryKeys;

public interface BookmarkSelectionSet {

	/**
	 * Mapped ids collected from the selection map.
	 */
	List<String> pendingNames = new ArrayList<>();

	/**
	 * Maps an item id to a pair of its mapped id and whether it is looked up as a bookmark.
	 */
	Map<String, Pair<String, Boolean>> selectionMap = new HashMap<>();

	/**
	 * The first mapping for an id wins; it is a bookmark only if both pairs say so.
	 */
	default void mergeSelection(Pair<ItemMapper, Boolean> existing, Pair<ItemMapper, Boolean> candidate) {
		selectionMap.putIfAbsent(
				existing.getFirst().getKey(),
				new Pair<>(candidate.getFirst().getKey(),
						existing.getSecond() && candidate.getSecond()));
	}

	/**
	 * Every mapped name is appended to pendingNames, including those of non-bookmarks, so repeated
	 * calls add duplicates.
	 */
	default List<OpenTarget> getSelectedQueries() {
		ArrayList<OpenTarget> queries = new ArrayList<>();
		selectionMap.forEach((k, v) -> {
			String name = v.getFirst();
			if (v.getSecond()) {
				// Keys must be UUID strings, or fromString throws.
				OpenTarget query = BookmarkManager.findAnywhere(UUID.fromString(k));
				if (query != null)
					queries.add(query);
			}
			pendingNames.add(name);
		});
		return queries;
	}

	/**
	 * Names are filled from the map only when the list is empty, so a filled list is returned
	 * unchanged.
	 */
	default List<String> getNames() {
		if (pendingNames.isEmpty())
			selectionMap.forEach((k, v) -> pendingNames.add(v.getFirst()));
		return pendingNames;
	}


	default List<String> resolveNames(List<String> ids) {
		return ids.stream()
				.map(id -> selectionMap.getOrDefault(id, new Pair<>(id, true)))
				.map(Pair::getFirst)
				.toList();
	}

	default List<String> resolveUuids(List<UUID> ids) {
		return resolveNames(ids.stream().map(UUID::toString).toList());
	}

	/**
	 * Resolves the given UUIDs and passes them to onSelectionChanged.
	 * @param ids List of UUIDs to update the selection set
	 */
	default void refreshSelection(List<UUID> ids) {
		this.onSelectionChanged(resolveUuids(ids));
	}

	default void clearSelection() {
		pendingNames.clear();
		selectionMap.clear();
	}

	/**
	 * Replaces the names waiting to be selected, for example the ids of items that a drop is
	 * about to place.
	 */
	default void setPending(List<String> names) {
		pendingNames.clear();
		pendingNames.addAll(names);
	}

	/**
	 * Removes map entries only; pendingNames keeps any names already collected.
	 */
	default void removeSelection(List<String> nodes) {
		nodes.forEach(selectionMap::remove);
	}

	/**
	 * Called with the resolved selection; does nothing by default.
	 * @param selection Resolved ids of the selected elements
	 */
	default void onSelectionChanged(List<String> selection) {}

	/**
	 * Selects the tree items whose ids are in the given list and expands selected folders.
	 * @param selectedIds List of id strings that correspond to tree elements
	 * @param tree Current tree viewer
	 */
	default void restoreSelection(List<String> selectedIds, TreeViewer tree) {
		if (tree == null) return;

		// The refresh runs before the empty check, so the tree refreshes even when nothing is
		// selected.
		tree.refresh();

		StructuredSelection selection;

		if (selectedIds.isEmpty()) return;

		// Walk all tree items breadth-first
		List<QueryKeys> sel = new ArrayList<>();
		// A queue drained from the front, with children appended, gives breadth-first order.
		Deque<TreeItem> items = new LinkedList<>(List.of(tree.getTree().getItems()));
		while (!items.isEmpty()) {
			TreeItem treeItem = items.pop();
			Object treeData = treeItem.getData();

			if (treeData instanceof QueryKeys) {
				QueryKeys cur = (QueryKeys) treeData;
				// Grab the underlying resource and match ids
				ResourceAdapter sp = cur.getResource();
				// Nodes without an adapter are skipped along with their children, because continue
				// bypasses the child enqueue.
				if (sp == null) continue;
				QueryKeys target = null;
				if (selectedIds.contains(sp.getItem().getId())) {
					target = cur;
					sel.add(target);
				}
				if (target != null && sp.getItem().isFolder()) {

					// Expand selected folders
					if (!tree.getExpandedState(cur))
						tree.setExpandedState(cur, true);
				}
			}
			if (treeItem.getItems().length != 0)
				items.addAll(List.of(treeItem.getItems()));
		}
		selection = new StructuredSelection(sel);
		// Apply the selection and reveal it.
		tree.setSelection(selection, true);
	}

}
