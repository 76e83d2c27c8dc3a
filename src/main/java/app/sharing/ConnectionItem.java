package app.sharing;

import java.time.Instant;
import java.util.concurrent.CompletableFuture;

import app.sharing.invite.ResourceAdapter;
import app.utils.connman.CollectionNames;

public abstract class ConnectionItem extends QueryKeys {

	public ConnectionItem(ResourceAdapter resourceAdapter, MenuBuilder parent) {
		// Built either from a resource or from a key; the other argument is passed as null.
		super(resourceAdapter, null, parent);
	}
	
	public ConnectionItem(String key, MenuBuilder parent) {
		super(null, key, parent);
	}
	
	/**
	 * Delegates to fetchContent on every call.
	 */
	public CompletableFuture getConnectionFuture() {
		return fetchContent();
	}

	public String getPrimary() {
		return getDescriptor().getPrimaryLabel();
	}

	public String getSecondary() {
		return getDescriptor().getSecondaryLabel();
	}

	public Instant getLastAccessed() {
		return CollectionNames.loadLastAccessed(getResourceId());
	}

	public String getLastAccessedAgo() {
		return CollectionNames.formatAge(getLastAccessed());
	}

	public String getShortcutText() {
		return "";
	}
}
