package app.sharing;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import app.sharing.invite.ResourceAdapter;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.actions.CommandId;

public class ConnectionNode extends ConnectionItem {

	public ConnectionNode(ResourceAdapter resource, MenuBuilder parent) {
		super(resource, parent);
	}
	
	public ConnectionNode(String id, MenuBuilder parent) {
		super(id, parent);
	}
	
	/**
	 * A null connection info is replaced by a new MongoConnectionInfo, so callers get a non-null
	 * value whenever the future completes normally.
	 */
	@Override
	public CompletableFuture getConnectionFuture() {
		return super.getConnectionFuture().thenApply(
				info -> Objects.requireNonNullElseGet(info, MongoConnectionInfo::new));
	}
	
	/** The MongoDB connection this node stands for (a blank one while it is being fetched). */
	public MongoConnectionInfo getConnectionSettings() {
		return (MongoConnectionInfo) getSettings();
	}

	/**
	 * Gets the connection shortcut if defined.
	 * 
	 * @return the shortcut or an empty string.
	 */
	@Override
	public String getShortcutText() {
		final CommandId shortcutId = MongoConnectionInfo.loadQuickConnectShortcut(getResourceId()); 
		// With no quick-connect shortcut this returns an empty string, never null.
		return shortcutId == null ? "" : shortcutId.formatFirstKeyCombination();
	}
}
