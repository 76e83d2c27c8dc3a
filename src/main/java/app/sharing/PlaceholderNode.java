/*
 * The task container. reload asks the TaskStore for tasks only under the local root and wraps each
 * in a FolderItemNode keyed by its entry, so a shared container has no tasks. Its children and the
 * count in its label, such as "My tasks (4)", come from taskNodes rather than the inherited maps.
 */
package app.sharing;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.tasks.TaskEntry;
import t3.tasks.TaskStore;
import t3.utils.gui.icons.IconName;

public class PlaceholderNode<T, U> extends ContainerNode<T> {
	
	protected final Map taskNodes = new LinkedHashMap();

	public PlaceholderNode(BookmarkableItem parent) {
		super(parent);
	}

	private List<TaskEntry> loadTasks() {
		if (isRoot()) {
			return TaskStore.getInstance().getTasksIn(null);
		}

		return Collections.emptyList();
	}

	@Override
	public void reload() {
		taskNodes.clear();
		loadTasks().forEach(bookmark -> taskNodes.put(bookmark, new FolderItemNode(bookmark, this)));
	}

	@Override
	public String getName() {
		return (isRoot() ? "My" : "Shared") + " tasks (" + taskNodes.size() + ")";
	}

	@Override
	public IconName getIcon() {
		return IconName.FolderTasks;
	}

	@Override
	public Collection getChildren() {
		return taskNodes.values();
	}

	@Override
	public boolean accepts(MenuBuilder payload) {
		return payload instanceof FolderItemNode;
	}
}
