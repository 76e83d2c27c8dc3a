package app.sharing;

import java.util.concurrent.CompletableFuture;

import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.AllRolesListener;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.eldanex.gui.editor.ServerTarget;
import app.sharing.invite.ResourceAdapter;
import t3.items.ItemMapper;
import app.utils.QueryType;
import t3.utils.collectionview.CollectionTarget;

/**
 * Represents a query within the query management tree. 
 */
public class QueryNode<T, U> extends QueryKeys {

	public QueryNode(ResourceAdapter resource, MenuBuilder parent) {
		super(resource, null, parent);
	}

	public QueryNode(String id, MenuBuilder parent) {
		super(null, id, parent);
	}

	/**
	 * Loads the target, filling in a missing target id and falling back to an empty collection target.
	 */
	@Override
	public CompletableFuture fetchContent() {
		// A target without an id is given one, and the loaded target object is changed in place. A
		// root node gets the root id; any other node gets the folder of its root entry.
		return super.fetchContent().thenApply(value -> {
			final OpenTarget target = (OpenTarget) value;

			if (target != null && target.getParentId() == null) {
				if (isRoot()) {
					target.setParentId(BookmarkManager.getRootId());
				} else {
					// This assumes the root node is a DataSourceNode; any other root makes the
					// cast throw inside the future.
					target.setParentId(BookmarkManager.folderForEntry(((DataSourceNode) getRootNode()).getEntry()).getId());
				}
			}

			// A missing target is replaced by a collection target with an empty filter, so the
			// future never yields null.
			return target == null ? new CollectionTarget("{}") : target;
		});
	}

	/** The saved query of this node once its content is loaded, otherwise null. */
	public ItemMapper getQuery() {
		ResourceAdapter resource = getResource();
		return resource == null ? null : resource.getContent();
	}

	/** The kind of saved query, in lower case for use inside sentences. */
	public String getTypeName() {
		if (getQuery() instanceof OpenTarget target) {
			return target.getTypeName();
		}
		return getDescriptor().getKind().getDescription().toLowerCase();
	}

	/**
	 * Determines the query type by analyzing the kind of query target associated with this node.
	 * If no target is found, the default query type is returned. Otherwise, the appropriate query type is returned.
	 * 
	 * @return the query type associated with this node.
	 */
	public QueryType getQueryType() {
		// With no item, or a kind that is neither server nor folder, the default open-target query
		// type is used.
		if (getResource() == null) {
			return OpenTarget.defaultQueryType();
		}

		if (ServerTarget.getFeatureType().equals(getResource().getDescriptor().getKind())) {
			return ServerTarget.defaultQueryType();
		} else if (AllRolesListener.getFeatureType().equals(getResource().getDescriptor().getKind())) {
			return AllRolesListener.defaultQueryType();
		} else {
			return OpenTarget.defaultQueryType();
		}	
	}
}
