/*
 * Builds the tree of connection resources below this folder. reload indexes the loaded resources
 * by id and builds a node for each, parent first. It keeps every node in allNodes but makes only
 * those whose parent is this folder direct children, and then reloads them. The root reads local
 * connections; other folders read the shared store of the same connection manager.
 */
package app.sharing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.sharing.invite.ResourceAdapter;
import app.utils.connman.ConnectionManagerBase;
import t3.items.ItemMapper;

/**
 * Container of connection resources: the local ones at the root, otherwise the resources
 * of the parent shared folder.
 */
public abstract class ConnectionFolder extends ContainerNode<Object> {
	
	private final ConnectionManagerBase<?, ?, ?> connectionImporter;

	public ConnectionFolder(BookmarkableItem parent, ConnectionManagerBase<?, ?, ?> connectionImporter) {
		super(parent);
		this.connectionImporter = connectionImporter;
	}

	@Override
	public void reload() {
		// Keyed by resource id in load order, so a later resource with the same id replaces the
		// earlier one.
		var connectionMapping = new LinkedHashMap<Object, ResourceAdapter>();
		loadSources().forEach(source -> connectionMapping.put(source.getInfo().getId(), source));
		
		allNodes.clear();
		connectionMapping.values().forEach(source -> buildNode(source, connectionMapping));

		childNodes.clear();
		synchronized (allNodes) {
			allNodes.entrySet()
					.stream()
					.filter(entry -> entry.getValue().getParent() == this)
					.forEach(entry -> childNodes.put(entry.getKey(), entry.getValue()));
		}

		childNodes.values().forEach(MenuBuilder::reload);
	}
	
	private List<ResourceAdapter> loadSources() {
		var connectionImports = new ArrayList<ResourceAdapter>();
		
		if (this.isRoot()) {
			connectionImporter.getConnectionStore().getConnections().forEach(connectionInfo -> connectionImports.add(((ItemMapper) connectionInfo).toItemRecord()));
		} else {
			// Shared entries are kept only when their object id, as hex, is among the parent data
			// source's resource ids.
			var allowedIds = ((DataSourceNode) getParent()).getPayload().getResourceIds();
			this.connectionImporter
					.getSharedStore()
					.getAll().stream().filter(importedConnection -> 
										  importedConnection.getObjectId() != null && 
										  allowedIds.contains(importedConnection.getObjectId().toHexString()))
					.forEach(connectionImports::add);
		}
		
		return connectionImports;
	}
	
	protected long countConnections() {
		synchronized (allNodes) {
			// Folder entries are excluded: with two connections and one subfolder built, the count
			// is 2.
			return allNodes.keySet().stream().filter(qk -> !qk.getInfo().isFolder()).count();
		}
	}
	
	/**
	 * A null source, such as the unmapped parent of a top-level resource, resolves to this folder;
	 * parents are built first and memoized in allNodes, so each is created once.
	 */
	public MenuBuilder buildNode(ResourceAdapter contextSource, Map connectionMapping) {
		if (contextSource == null) return this;
		if (allNodes.containsKey(contextSource)) {
			return (MenuBuilder) allNodes.get(contextSource);
		}
		
		var parentSource = (ResourceAdapter) 
				connectionMapping.get(contextSource.getInfo().getParentId());
		
		var toReturn = contextSource.createNode(buildNode(parentSource, connectionMapping));
		
		allNodes.put(contextSource, toReturn);
		return toReturn;
	}
}
