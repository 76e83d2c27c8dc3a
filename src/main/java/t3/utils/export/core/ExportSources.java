package t3.utils.export.core;

import java.util.UUID;

import t3.utils.tree.BucketNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.folders.BucketsFolderNode;
import t3.utils.tree.folders.CollectionsFolderNode;
import t3.utils.tree.folders.SystemCollectionsFolderNode;
import t3.utils.tree.folders.ViewsFolderNode;

/**
 * Turns a node of the connection tree into the export source that exports it: a server, a
 * database, one of its folders, a GridFS bucket or a collection.
 */
public final class ExportSources {

	private ExportSources() {
	}

	/**
	 * The source for the node, or null for nodes that cannot be exported (indexes, users, ...).
	 */
	public static SerializableExportSource forNode(Object node) {
		if (!(node instanceof TreeNode)) {
			return null;
		}
		TreeNode treeNode = (TreeNode) node;
		if (treeNode.getConnection() == null) {
			return null;
		}
		UUID connectionId = treeNode.getConnection().getUuid();
		if (node instanceof ConnectionNode) {
			return new ServerSource(connectionId);
		}
		String databaseName = treeNode.getDatabaseName();
		if (node instanceof DatabaseNode) {
			return new DatabaseSource(connectionId, ((DatabaseNode) node).getName());
		} else if (node instanceof CollectionsFolderNode) {
			return new CollectionsNodeSource(connectionId, databaseName);
		} else if (node instanceof ViewsFolderNode) {
			return new ViewsSource(connectionId, databaseName);
		} else if (node instanceof SystemCollectionsFolderNode) {
			return new SystemCollectionsSource(connectionId, databaseName);
		} else if (node instanceof BucketsFolderNode) {
			return new GridFsRootSource(connectionId, databaseName);
		} else if (node instanceof BucketNode) {
			return new GridFsBucketSource(connectionId, databaseName, treeNode.getName());
		} else if (node instanceof CollectionNode) {
			return new CollectionRef(connectionId, databaseName, treeNode.getName());
		}
		return null;
	}
}
