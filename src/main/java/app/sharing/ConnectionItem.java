package app.sharing;

import java.time.Instant;
import java.util.concurrent.CompletableFuture;

import app.sharing.invite.ResourceAdapter;
import app.utils.connman.CollectionNames;
import app.utils.connman.MongoConnectionInfo;
import t3.items.ItemKind;
import t3.veltavio.connection.SqlConnectionItem;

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

	/**
	 * The connection this node stands for. While a shared connection is still being fetched, a
	 * blank connection of its kind stands in, so that the columns stay empty until it arrives.
	 */
	public CollectionNames getSettings() {
		if (getConnectionFuture().getNow(null) instanceof CollectionNames connection) {
			return connection;
		}
		return getKind() == ItemKind.SQL_CONNECTION ? new SqlConnectionItem() : new MongoConnectionInfo();
	}

	/** The servers of the connection, as its Server column shows them. */
	public String getServer() {
		return getSettings().getServerSummary();
	}

	/** The credential of the connection, as its Security column shows it. */
	public String getSecurity() {
		return getSettings().getCredentialSummary();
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
