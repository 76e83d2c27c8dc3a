/*
 * Base for the per-kind containers under a BookmarkableItem. allNodes holds every node built at
 * any depth, keyed by its resource, and childNodes holds only the direct children the tree shows.
 * Equality is by class and parent, so one parent has at most one equal container of each class.
 */
package app.sharing;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import t3.sharing.TreePositioner;
import app.sharing.invite.ResourceAdapter;

public abstract class ContainerNode<T> extends MenuBuilder {

	protected final Map<ResourceAdapter, MenuBuilder> childNodes = new LinkedHashMap<>();
	protected final Map<ResourceAdapter, QueryKeys> allNodes = Collections.synchronizedMap(new LinkedHashMap<>());
	
	public ContainerNode(BookmarkableItem parent) {
		super(parent);
	}

	public abstract boolean accepts(MenuBuilder payload);
	
	protected Map matchingEntries(QueryKeys queryKeys) {
		var toReturn = new LinkedHashMap();
		
		synchronized (allNodes) {
			allNodes.entrySet().stream()
						  .filter(entry -> {
							  // The target is resolved again for each entry; a null target matches
							  // nothing and leaves the result empty.
							  var target = queryKeys.resolveResource(true);
							  return (target != null) && target.getInfo().getId().equals(entry.getKey().getInfo().getParentId());
						   })
						  .forEach(entry -> toReturn.put(entry.getKey(), entry.getValue()));
		}
		
		return toReturn;
	}
	
	public Collection getNodes() {
		return allNodes.values();
	}
	
	@Override
	public Collection getChildren() {
		// Children are ordered by the shared TreePositioner comparator on their resources, not by
		// insertion order.
		return this.childNodes.entrySet().stream()
										 .sorted(Map.Entry.comparingByKey(TreePositioner.INSTANCE.getComparator()))
										 .map(Map.Entry::getValue)
										 .toList();
	}

	@Override
	public boolean hasChildrenLoaded() {
		// True once at least one direct child is stored, so an empty container reports not loaded.
		return !childNodes.isEmpty();
	}
	
	@Override
	public boolean isSelectable() {
		return getParent().isSelectable();
	}
	
	@Override
	public boolean isEditable() {
		return true;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || obj.getClass() != this.getClass()) return false;

		return getParent().equals(((ContainerNode) obj).getParent());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getParent(), this.getClass());
	}
}
