/*
 * Runs the default action for a tree node, dispatched by node type. Group and container nodes just
 * toggle their expansion; leaf nodes toggle when editable, and otherwise open what they stand for:
 * a connection is connected, a task is opened in the current tab group, a saved query is offered
 * in a dialog. Leaf actions that need an edition feature check it first against the shell and stop
 * if it is missing. Connection and query content arrives through futures, and the resulting UI
 * work is queued back onto the UI thread.
 */
package app.sharing;

import eldanex.gui.TabOpener;
import t3.eldanex.gui.actions.OpenTargetDialog;
import t3.eldanex.gui.bookmark.OpenTarget;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import t3.utils.telemetry.Telemetry;
import app.utils.connman.ConnectionOrigin;
import app.utils.connman.MongoConnectionInfo;
import app.utils.tracking.model.enums.OpenSource;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.widgets.WidgetUtils;

class NodeActionVisitor implements NodeVisitor {
	
	final SharingPanelBase panel;
	
	NodeActionVisitor(SharingPanelBase panel) {
		this.panel = panel;
	}

	@Override
	public void visitLocal(LocalNode localNode) {
		panel.toggleExpanded(localNode);
	}

	@Override
	public void visitDataSource(DataSourceNode dataSourceNode) {
		panel.toggleExpanded(dataSourceNode);
	}

	@Override
	public void visitFolder(FolderItem folderItem) {
		panel.toggleExpanded(folderItem);
	}

	@Override
	public void visitSqlFolder(SqlFolderItem sqlFolderItem) {
		panel.toggleExpanded(sqlFolderItem);
	}

	@Override
	public void visitPlaceholder(PlaceholderNode placeholderNode) {
		panel.toggleExpanded(placeholderNode);
	}

	@Override
	public void visitBookmarkGroup(BookmarkGroup bookmarkGroup) {
		panel.toggleExpanded(bookmarkGroup);
	}

	@Override
	public void visitConnection(ConnectionNode connectionNode) {
		if (connectionNode.isEditable()) {
			panel.toggleExpanded(connectionNode);
		} else {
			// The future may complete on another thread; a null connection is ignored, and the
			// connect call is queued with runAsync so it runs on the UI thread.
			connectionNode
					.getConnectionFuture()
					.thenAccept(connection -> {
						if (connection == null) {
							return;
						}
						Telemetry.INSTANCE.logOpenedConnectionFromMyConnectionResources();
						WidgetUtils.runAsync(() -> 
										panel.getMongoContext()
											.connectConfigWithOrigin((MongoConnectionInfo) connection, true, ConnectionOrigin.MY_RESOURCES));
					});
		}
	}

	@Override
	public void visitFuture(DefaultingNodeFuture defaultingNodeFuture) {
		// A non-editable future node has no action here.
		if (defaultingNodeFuture.isEditable()) {
			panel.toggleExpanded(defaultingNodeFuture);
		}
	}

	@Override
	public void visitFolderItem(FolderItemNode folderItemNode) {
		if (folderItemNode.isEditable()) {
			panel.toggleExpanded(folderItemNode);
		} else {
			// Opening a task requires the tasks feature; an unavailable task is not opened.
			if (!AppInfo.checkFeature(panel.getShell(), EditionFeature.TASKS)) {
				return;
			}
			if (folderItemNode.getItem().isAvailable()) {
				folderItemNode.getItem().openIn(TabOpener.getCurrent().getTabGroup());
			}
		}
	}

	@Override
	public void visitQuery(QueryNode queryNode) {
		if (queryNode.isEditable()) {
			panel.toggleExpanded(queryNode);
		} else {
			if (!AppInfo.checkFeature(TabOpener.getCurrent().getShell(), EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
				return;
			}
			// The dialog is opened through runAsyncOn the tree because the future may complete off
			// the UI thread; its return code is mapped to a SavedQueriesTab ordinal for telemetry.
			queryNode.fetchContent().thenAccept(target -> WidgetUtils.runAsyncOn(
					panel.tree,
					() -> {
						if (target == null) {
							return;
						}
						int result;
						result = new OpenTargetDialog(TabOpener.getCurrent().getShell(), (OpenTarget) target).open();
						Telemetry.INSTANCE.logBookmarkApplied(SavedQueriesTab.fromOrdinal(result), OpenSource.MY_QUERIES_DOUBLE_CLICK);
					}
			));
		}
	}

	@Override
	public void visitOverflow(OverflowItem overFlowItem) {
		if (!AppInfo.checkFeature(panel.getShell(), EditionFeature.TEAM_SHARING)) {
			return;
		}
		// Grows the parent group's page and refreshes the whole viewer so the extra items and any
		// new overflow entry appear.
		overFlowItem.loadMoreItems();
		panel.treeViewer.refresh();
	}

	@Override
	public void visitQuickShare(QuickShareRequestsFolder quickShareRequestsFolder) {
		panel.toggleExpanded(quickShareRequestsFolder);
	}

	@Override
	public void visitSharedInvites(SharedFolderInvitesGroup sharedFolderInvitesGroup) {
		panel.toggleExpanded(sharedFolderInvitesGroup);
	}

	@Override
	public void visitInvitation(InvitationNode inviteItem) {
		if (!AppInfo.checkFeature(panel.getShell(), EditionFeature.TEAM_SHARING)) {
			return;
		}
		inviteItem.showInvitationDetails();
	}

	@Override
	public void visitQueryKeys(QueryKeys connectionHandler) {
		if (!AppInfo.checkFeature(panel.getShell(), EditionFeature.TEAM_SHARING)) {
			return;
		}
		connectionHandler.showShareDetails();
	}
}
