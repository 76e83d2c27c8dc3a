/*
 * Callback interface for MenuBuilder.accept, which calls at most one of these methods, chosen by
 * the node's runtime type. Every method does nothing by default, so an implementation overrides
 * only the node kinds it handles.
 */
package app.sharing;

/**
 * Visitor for the tree model nodes hierarchy.
 * Each visitor method handles a different type of node.
 */
public interface NodeVisitor {
	
	/**
	 * accept tests LocalNode before any other type, so a LocalNode never reaches a later method.
	 */
	default void visitLocal(LocalNode node) {}
	
	default void visitDataSource(DataSourceNode node) {}
	
	default void visitFolder(FolderItem node) {}
	
	default void visitSqlFolder(SqlFolderItem node) {}
	
	default void visitPlaceholder(PlaceholderNode node) {}
	
	default void visitBookmarkGroup(BookmarkGroup node) {}
	
	default void visitConnection(ConnectionNode node) {}
	
	default void visitFuture(DefaultingNodeFuture node) {}
	
	default void visitFolderItem(FolderItemNode node) {}
	
	default void visitQuery(QueryNode node) {}

	default void visitInvitation(InvitationNode node) {}

	default void visitQuickShare(QuickShareRequestsFolder node) {}

	default void visitSharedInvites(SharedFolderInvitesGroup node) {}

	default void visitQueryKeys(QueryKeys node) {}
	
	default void visitOverflow(OverflowItem node) {}

}
