/*
 * Manages saved MongoDB connection definitions and the live connections opened from them, as a
 * lazily created singleton behind an SWT/JFace interface. Saved definitions are read and written
 * through the inherited item methods, which sit on a connection tree built over a
 * StudioConnectionStore. They are created, edited, cloned and imported through ConnectionDialog
 * windows, with audit records when the policy enables auditing. A connect first passes through
 * prepareConnection, which prompts for missing credentials on a copy of the definition, and then
 * through connectAndTrack on a BackgroundTask or the submit executor; successful connections are
 * kept in openConnections until closeConnection removes them. The recent-connections limit in
 * AppSettings is raised by connects and lowered by adjustQuickConnectCount, and it bounds
 * getQuickConnects.
 */
package app.utils.connman;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.connection.ClusterConnectionMode;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import eldanex.gui.TabOpener;
import t3.resources.ConnectionPersister;
import t3.items.ItemKind;
import t3.model.ItemRecord;
import app.sharing.invite.ResourceAdapter;
import t3.h.cache.ResourceCache;
import app.utils.AppInfo;
import app.utils.BackgroundTask;
import app.utils.EditionFeature;
import app.utils.NameUtils;
import t3.utils.actions.CommandId;
import t3.utils.connman.errors.ConnectOptions;
import t3.utils.connman.errors.ConnectionException;
import t3.utils.connman.errors.ServerEndpoint;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.connman.provider.ConnectionCache;
import t3.utils.connman.store.ConnectionStoreBase;
import t3.utils.connman.store.ConnectionTreeManager;
import t3.utils.connman.store.StudioConnectionStore;
import t3.utils.gui.dialogs.AuthType;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.settings.PolicySettings;
import app.utils.uuid.AppSettings;
import t3.utils.telemetry.Telemetry;

public final class ConnectionManager extends ConnectionManagerBase<MongoConnectionInfo, Connection2, ConnectionManagerWindow>
		implements ConnectionRegistry, ConnectionSource {

	/**
	 * Upper bound for the recent-connections limit as this class raises it:
	 * incrementQuickConnectCount stops at this value, so the limit it applies in getQuickConnects
	 * stays at eight or below unless the setting is changed elsewhere.
	 */
	public static final int MAX_QUICK_CONNECTS = 8;

	/**
	 * Command ids for the quick-connect shortcuts, listed in slot order; getConnectionsByType
	 * compares a stored shortcut against one such id.
	 */
	public static final List<CommandId> QUICK_CONNECT_LIST = List.of(
			CommandId.QUICK_CONNECT_1,CommandId.QUICK_CONNECT_2,
			CommandId.QUICK_CONNECT_3,CommandId.QUICK_CONNECT_4,
			CommandId.QUICK_CONNECT_5,CommandId.QUICK_CONNECT_6,
			CommandId.QUICK_CONNECT_7,CommandId.QUICK_CONNECT_8,
			CommandId.QUICK_CONNECT_9);

	/**
	 * The manager window currently in use. createDialog, selectConnection and connectInteractive
	 * set it, and clearDialog sets it back to null. getDialog, getConnectionView and
	 * findConnection(Shell) read it, so they see null whenever no window has been created or after
	 * one has been cleared.
	 */
	private ConnectionManagerWindow dialog = null;
	protected final MongoConnectionResolver connectionPool;
	private final StudioConnectionStore connectionModel = new StudioConnectionStore(false);
	/**
	 * Raw list fixed at construction to the single AuthFeatureGate and returned unchanged by
	 * getActions.
	 */
	private final List actionProviders;

	private static ConnectionManager instance;
	private ConnectionCache connectionTracker;
	/** The connections opened through this manager and not closed since. */
	private final Set<Connection2> openConnections = ConcurrentHashMap.newKeySet();

	/**
	 * Private, so the only instance is the one getInstance builds. The constructor takes the pool
	 * singleton and a fresh ConnectionCache, then builds the connection tree over connectionModel
	 * with a persister for MongoDB connection items and MongoConnectionInfo::new as the item
	 * constructor.
	 */
	private ConnectionManager() {
		connectionPool = MongoConnectionResolver.getInstance();
		connectionTracker = new ConnectionCache();

		connectionTree = new ConnectionTreeManager(connectionModel,
				new ConnectionPersister(ItemKind.MONGODB_CONNECTION),
				MongoConnectionInfo::new);

		// This hands the object to telemetry while it is still under construction; the static
		// instance field is assigned only after the constructor returns.
		Telemetry.INSTANCE.setConnectionManager(this);

		actionProviders = List.of(new AuthFeatureGate());
	}

	/**
	 * On the first call this builds the manager, then seeds ActiveColorStore and ActiveIdStore
	 * with the resource ids of every saved item in this tree and in the SQL handler's tree. Later
	 * calls return the stored instance without touching the stores. The nested getInstance() call
	 * below returns the object just built and does not create a second one, because instance is
	 * assigned before that call runs.
	 */
	public static ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
			// collect the ids of all known connections and pass them to the stores
			Set<String> ids = ConnectionManager.getInstance().connectionTree.getAllResources().stream()
					.map(r -> r.getDescriptor().getResourceId())
					.filter(Objects::nonNull)
					.collect(Collectors.toSet());
			// The two id sets are joined in one Set, so nulls are dropped and shared ids collapse:
			// Mongo ids {a, b} and SQL ids {b, c} give {a, b, c}.
			ids.addAll(SqlConnectionHandler.getInstance().connectionTree.getAllResources().stream()
					.map(r -> r.getDescriptor().getResourceId())
					.filter(Objects::nonNull)
					.collect(Collectors.toSet()));
			// Both stores receive the same set object.
			ActiveColorStore.setActiveIds(ids);
			ActiveIdStore.setActiveIds(ids);
		}
		return instance;
	}

	@Override
	public List getActions() {
		return actionProviders;
	}

	/**
	 * A limit of zero makes getQuickConnects return an empty list. Settings are saved only when
	 * the value actually changes, so repeated resets do not rewrite them.
	 */
	public void resetQuickConnectCount() {
		if (AppSettings.getInstance().getRecentConnectionsLimit() == 0) {
			return;
		}
		AppSettings.getInstance().setRecentConnectionsLimit(0);
		AppSettings.getInstance().save();
	}

	public StudioConnectionStore getConnectionModel() {
		return connectionModel;
	}

	public ConnectionManagerWindow getDialog() {
		return dialog;
	}

	/**
	 * The context argument is ignored. The window is only constructed here; this method does not
	 * open it.
	 */
	@Override
	protected void createDialog(Shell shell, ConnectionKind context) {
		this.dialog = new ConnectionManagerWindow(shell, this);
	}

	@Override
	protected void clearDialog() {
		this.dialog = null;
	}

	/**
	 * Close the provided connection safely and silently.  No effect if connection is null.
	 */
	public void closeConnection(Connection2 connection) {
		// A null argument returns before anything is logged or persisted.
		if (connection == null) return;
		// State is persisted first, while the connection is still open and before the pool closes
		// it.
		connection.persistState();
		Logger.debug("closing connection " + connection.getDescription());
		// The connection leaves openConnections before the pool close runs, so getAll and
		// isConnectionOpen stop reporting it even if that close throws.
		openConnections.remove(connection);
		connectionPool.close(connection);
	}

	/** The connections opened through this manager that are still open. */
	public Collection<Connection2> getAll() {
		// A copy is returned, so callers such as resetAll can iterate over it while
		// closeConnection removes entries from the concurrent set.
		return new ArrayList<>(openConnections);
	}

	/** Whether a connection of the given stored connection's id is open. */
	public boolean isConnectionOpen(UUID connectionId) {
		// Matches on the id of the stored definition, so two open connections made from one
		// definition both count as that id being open.
		return openConnections.stream().anyMatch(c -> Objects.equals(c.getConnectionInfo().getId(), connectionId));
	}

	/** Closes every connection opened through this manager. */
	public void resetAll() {
		getAll().forEach(this::closeConnection);
	}

	public void refreshConnection(final Connection2 connection, final MessageLogger tracker, final ConnectionCallback connectionCallback) {
		refreshConnection(connection, tracker, connectionCallback, null);
	}

	/**
	 * A background task probes the connection through the pool and, if it is dead, opens a
	 * replacement from the same definition with connectAndTrack. The callback and then the
	 * optional cleanup run later on the SWT UI thread through asyncExec. The callback always
	 * receives the original connection first and the connection to use second.
	 */
	public void refreshConnection(final Connection2 connection, final MessageLogger tracker, final ConnectionCallback connectionCallback, final Runnable cleanupTask) {
		Runnable refreshTask = () -> {
			boolean isConnectionAlive;
			try {
				isConnectionAlive = connectionPool.isAlive(connection, false);
			} catch (ReplicaConnectException e) {
				// A replica connect failure during the probe counts as a dead connection, so a
				// reconnect follows.
				isConnectionAlive = false;
			}
			final Connection2 newConnection;
			if (isConnectionAlive) {
				newConnection = null;
			}
			else {
				// Force a new connection
				newConnection = connectAndTrack(connection.getConnectionInfo(), tracker, null);
			}
			// If the connection is alive, the callback gets (connection, connection). If it is
			// dead and the reconnect fails or is interrupted, it gets (connection, null).
			final Connection2 returnConnection = isConnectionAlive ? connection : newConnection;
			// Notify callback on the main thread
			Display.getDefault().asyncExec(() -> {
				connectionCallback.connectionRefreshed(connection, returnConnection);
				if (cleanupTask != null) {
					cleanupTask.run();
				}
			});
		};
		new BackgroundTask(refreshTask,"ConnectionManager::refreshTask").start();
	}

	public MongoConnectionResolver getConnectionPool() {
		return connectionPool;
	}

	public ConnectionCache getConnectionTracker() {
		return connectionTracker;
	}

	/**
	 * Looks up the saved definition and runs prepareConnection on the calling thread, so any
	 * credential prompts open there against parent. The connect itself then runs in a
	 * BackgroundTask through ConnectRunnable. If the id is unknown or a prompt is cancelled, the
	 * callback is called at once with null first and, second, the connection of the manager window
	 * whose shell is parent, or null.
	 */
	public void connectFromId(final UUID id, final Shell parent, final ConnectionCallback connectionCallback) {

		MongoConnectionInfo connectionInfo = null;
		final MongoConnectionInfo connection = (MongoConnectionInfo) getItem(id);
		if(connection != null) {
			connectionInfo = prepareConnection(connection, parent);
		}

		// This one check covers both an unknown id and a cancelled prepare.
		if (connectionInfo == null) {
			connectionCallback.connectionRefreshed(null,
					(Connection2) findConnection(parent));
			return;
		}

		final MongoConnectionInfo connectTarget = connectionInfo;
		final Runnable connectTask =
				createConnectTask(connectTarget, null, parent, connectionCallback);
		new BackgroundTask(connectTask,"ConnectionManager::connectTask").start();
	}

	private Runnable createConnectTask(final MongoConnectionInfo connectionInfo,
			final Connection2 connection, final Shell parent, final ConnectionCallback connectionCallback) {

		// connectFromId passes null for the existing connection, so the runnable starts from the
		// definition alone.
		return new ConnectRunnable(this, parent, connectionInfo, connectionCallback, connection);
	}

	public ListenableFuture connectAsync(final MongoConnectionInfo connectionInfo, ConnectionOrigin origin, final MessageLogger tracker) {
		return connectAsync(connectionInfo, origin, tracker, null);
	}

	/**
	 * Telemetry records the attempt first, even when the connect is later refused or cancelled.
	 * The method throws NullPointerException when there is no parent shell. It returns null
	 * without submitting anything when the enterprise-URI edition check fails or a prompt is
	 * cancelled. Otherwise it submits connectAndTrack, whose future yields the tracked connection
	 * or null.
	 */
	public ListenableFuture connectAsync(final MongoConnectionInfo connectionInfo, ConnectionOrigin origin, final MessageLogger tracker, ConnectOptions connectOptions) {
		Telemetry.INSTANCE.logConnected(connectionInfo, origin);

		final Shell parent = getParentShell();
		if (null == parent) {
			throw new NullPointerException("Failed to select a parent shell.");
		}

		// EDITION FEATURE: Enterprise Feature
		if (!origin.equals(ConnectionOrigin.TEST_CONNECTION) && connectionInfo.usesEnterpriseUri() && !AppInfo.checkFeature(getParentShell(),
				EditionFeature.ENTERPRISE_URI)) {
			// Only test connections skip the edition check for definitions that use an enterprise
			// URI.
			return null;
		}

		final MongoConnectionInfo connectionInfoToUse = prepareConnection(connectionInfo, parent);
		if (connectionInfoToUse == null) {
			return null;
		}

		// Test connections never raise the quick-connect count. Other connects raise it only when
		// the prepared copy is not already in the quick-connect list of the manager that TabOpener
		// returns.
		if(origin != ConnectionOrigin.TEST_CONNECTION &&
				!TabOpener.getInstance().getConnectionManager().getQuickConnects().contains(connectionInfoToUse)) {
			incrementQuickConnectCount();
		}

		return submit(() -> connectAndTrack(connectionInfoToUse, tracker, connectOptions));
	}

	/**
	 * Refuses with an information dialog when there is nothing to discover from: a STANDARD
	 * definition needs at least one host name, and an SRV definition needs a seedlist server. The
	 * prepared copy is switched to the driver's MULTIPLE cluster mode before the open. Unlike
	 * connectAndTrack, the resulting connection is not added to openConnections.
	 */
	@Override
	ListenableFuture discoverReplicaSet(final MongoConnectionInfo connectionInfo, final MessageLogger tracker) {

		/** Check if the parent shell still exists. **/
		Shell shell = getParentShell();
		if (null == shell) {
			Logger.error("Failed to select a parent shell.");
			return null;
		}
		if (connectionInfo.getConnectionStringFormat() == ConnectionStringFormat.STANDARD && connectionInfo.getHostNames().isEmpty()) {
			MessageDialog.openInformation(shell, "Replica Set Discovery", "The Replica Set Member Discovery feature needs at least one seed server to work.\n\nPlease add at least one replica set member to the list.");
			return null;
		}
		if (connectionInfo.getConnectionStringFormat() == ConnectionStringFormat.SRV && connectionInfo.getSrvServer().isEmpty()) {
			MessageDialog.openInformation(shell, "Replica Set Discovery", "The Replica Set Member Discovery feature needs seedlist server to work.\n\nPlease add seedlist server in the textbox.");
			return null;
		}
		final MongoConnectionInfo connectionInfoToUse = prepareConnection(connectionInfo, shell);
		if (connectionInfoToUse == null) {
			return null;
		}
		// The mode is set on the prepared copy, so the caller's definition keeps its own mode.
		connectionInfoToUse.setClusterConnectionMode(ClusterConnectionMode.MULTIPLE);

		return submit(() -> {
			Connection2 connection = null;
			try {
				connection = openWithProgress(connectionInfoToUse, tracker, null);
			} catch (ReplicaConnectException e) {
				// A failed open resolves the future to null instead of failing it.
				return null;
			}
			return discardIfInterrupted(connection);
		});
	}

	/**
	 * isInterrupted reads the flag without clearing it. On interrupt the connection is closed,
	 * which also drops it from openConnections, and null is returned. If closing throws, the
	 * warning is logged and the connection is still returned. A null argument comes back as null.
	 */
	private Connection2 discardIfInterrupted(Connection2 connection) {
		// This thread may have been interrupted.  If so, close the connection to prevent leaking.
		if (Thread.currentThread().isInterrupted()) {
			Logger.debug("Connection thread interrupted, closing {0}", connection);
			try {
				closeConnection(connection);
				connection = null;
			} catch (Exception e) {
				Logger.warn(e);
			}
		}
		return connection;
	}

	
	/**
	 * Ensures credentials are provided for the connection and returns a new connection
	 * info (so as not to change the original) if one is successfully
	 * returned
	 */
	public MongoConnectionInfo prepareConnection(MongoConnectionInfo connectionInfo, Shell parent) {
		// Non-silent form, so missing credentials are asked for interactively.
		return prepareConnection(connectionInfo, parent, false);
	}

	/**
	 * Ensures credentials are provided for the connection and returns a new connection
	 * info (so as not to change the original) if one is successfully
	 * returned
	 */
	public MongoConnectionInfo prepareConnection(MongoConnectionInfo connectionInfo, Shell parent, boolean isSilent) {
		boolean isNewConnectionDialog;
		boolean isClientCertificatePasswordDialog;
		isNewConnectionDialog = !connectionInfo.getSavedPassword().isSet();
		isClientCertificatePasswordDialog = !connectionInfo.getSslClientCertPassword().isSet();
		// Keep the old object untarnished
		final MongoConnectionInfo connectionInfoToUse = new MongoConnectionInfo(connectionInfo);

		/** Prompt the user if credentials are missing. **/
		boolean cancelled;
		
		// A true result from the SSH prompt aborts the prepare with null.
		if (MongoConnectionInfo.promptSshAuthentication(connectionInfoToUse, parent)) {
			return null;
		}

		if (isNewConnectionDialog) {
			// The mechanism is read from the original, but the password and username consumers
			// write to the copy. The server label is the first label, or an empty string when
			// there is none; labels ["db1:27017", "db2"] with auth source "admin" show "Server:
			// db1:27017" and "Database: admin".
			switch (connectionInfo.getAuthMechanism()) {
			case SHA1:
			case SHA256:
				if (isSilent) {
					return null;
				}

				/** Scram-SHA-1, SCRAM-SHA-256 **/
				String serverLabel = connectionInfo.getServerLabels().isEmpty() ? "" : connectionInfo.getServerLabels().get(0);
				String text = String.format("Please provide the authentication details to connect to your MongoDB server.%nThey will be used to connect to:%n%nServer: %s%nDatabase: %s%n",
						serverLabel, connectionInfo.getAuthSource());
				cancelled = MongoConnectionInfo.promptCredentials(parent, "Authentication: Database",
						text, connectionInfo, p -> connectionInfoToUse.setPassword(p, false), connectionInfoToUse::setUsername, AuthType.USER_AND_PASSWORD);
				if (cancelled) {
					return null;
				}
				break;
			case LDAP:
				if (isSilent) {
					return null;
				}

				/** Plain SASL **/
				serverLabel = connectionInfo.getServerLabels().isEmpty() ? "" : connectionInfo.getServerLabels().get(0);
				text = String.format("Please provide the authentication details to connect to your MongoDB database.%nThey will be used to connect to:%n%n%s%n", serverLabel);
				cancelled = MongoConnectionInfo.promptCredentials(parent, "Authentication: LDAP",
						text, connectionInfo, p -> connectionInfoToUse.setPassword(p, false), connectionInfoToUse::setUsername, AuthType.USER_AND_PASSWORD);
				if (cancelled) {
					return null;
				}
				break;
			case MONGODB_AWS:
				if (isSilent) {
					return null;
				}

				/** MongoDB AWS Authentication **/
				serverLabel = connectionInfo.getServerLabels().isEmpty() ? "" : connectionInfo.getServerLabels().get(0);
				text = String.format("Please provide the authentication details to connect to your MongoDB database.%nThey will be used to connect to:%n%n%s%n", serverLabel);
				cancelled = MongoConnectionInfo.promptCredentials(parent, "Authentication: AWS Identity and Access Management (IAM)",
						text, connectionInfo, p -> connectionInfoToUse.setPassword(p, false), connectionInfoToUse::setUsername, AuthType.MONGODB_AWS);
				if (cancelled) {
					return null;
				}
				break;
			default:
				break;
			}
		}

		/** Prompt user if the client certificate password is missing **/
		if (connectionInfo.isUseSSL() && connectionInfo.isUseClientCertPassword() &&
				isClientCertificatePasswordDialog && !Strings.isNullOrEmpty(connectionInfo.getClientCertPath())) {
			// This prompt runs only when SSL and a certificate password are both enabled, no
			// passphrase is saved, and a certificate path is set. Its username consumer does
			// nothing because only the passphrase is asked for.
			if (isSilent) {
				return null;
			}

			/** Client-Side Certificate: Provide Passphrase **/
			String serverLabel = connectionInfo.getServerLabels().isEmpty() ? "" : connectionInfo.getServerLabels().get(0);
			String text = String.format(
					"Please provide the authentication details for your Client Certificate.%n%nClient Certificate: %s%n%nYour Client Certificate will be used to connect to:%n%s%n",
					connectionInfo.getClientCertPath(), serverLabel);
			cancelled = MongoConnectionInfo.promptCredentials(parent, "SSL - Client-side Certificate", text,
					connectionInfo, password -> connectionInfoToUse.setSslClientCertPasswordChars(password, false), u -> {
					}, AuthType.CLIENT_CERTIFICATE);
			if (cancelled) {
				return null;
			}
		}

		connectionInfoToUse.setSharingInfo(connectionInfo.getSharingInfo());

		return connectionInfoToUse;
	}

	/**
	 * Builds a blank definition under the given folder and runs the full new-connection flow, URI
	 * dialog first and then the editor. It returns the stored definition, or null on cancel.
	 */
	MongoConnectionInfo connectionFor(UUID id) {
		MongoConnectionInfo connectionInfo = new MongoConnectionInfo();
		connectionInfo.setParentId(id);

		return openConnectionDialog(connectionInfo, false, -1);
	}

	/**
	 * Two modal dialogs run in a row; a JFace open result of 0 means OK. The built definition is
	 * returned but not stored, so the caller decides whether to add it.
	 */
	public MongoConnectionInfo createConnection() {
		boolean opened;
		final NewConnectionDialog dlg = new NewConnectionDialog(getParentShell());
		opened = 0 == dlg.open();
		if(!opened) {
			return null;
		}
		final String uri = dlg.getUri();
		MongoConnectionInfo newConnection = new MongoConnectionInfo();
		final ConnectionDialog connectionDialog = new ConnectionDialog(getParentShell(), this, uri);
		connectionDialog.showMessage("New Connection");
		connectionDialog.setFolderNames(getFolderOptions());
		connectionDialog.openDefault(newConnection);
		opened = 0 == connectionDialog.open();
		if (!opened) {
			return null;
		}
		newConnection= connectionDialog.buildConnection();
		return newConnection;
	}

	/**
	 * The edited definition is returned but not stored, and null means the user cancelled.
	 */
	public MongoConnectionInfo editConnection(MongoConnectionInfo mongoConnection) {
		final ConnectionDialog connectionDialog = new ConnectionDialog(getParentShell(), this, null);
		connectionDialog.showMessage("Edit Connection");
		connectionDialog.setFolderNames(getFolderOptions());
		connectionDialog.openDefault(mongoConnection);

		boolean opened = 0 == connectionDialog.open();
		if(!opened) return null;
		MongoConnectionInfo newInfo= connectionDialog.buildConnection();

		return newInfo;
	}



	/**
	 * The progress dialog is built with auto-open off and passed to connectAsync as its tracker,
	 * then opened as a blocking dialog here. The future is returned only when that dialog closes
	 * with OK. An unknown id returns null before any dialog exists. A refused connect cancels any
	 * connect still in progress.
	 */
	@Override
	public ListenableFuture connectWithProgress(final UUID id, Shell shell, ConnectionOrigin origin) {
		/** Check if the connection info exists. **/

		ListenableFuture future;
		MongoConnectionInfo connectionInfo = (MongoConnectionInfo) getItem(id);
		if (connectionInfo == null) return null;
		
		final ProgressTrackerDialog progressTrackerDialog = createProgressDialog(shell);
		progressTrackerDialog.showConnectingTo(connectionInfo);
		progressTrackerDialog.setAutoOpen(false);
		
		// The read-only icon is used only when the edition has READ_ONLY_LOCK and the definition
		// is marked read-only.
		progressTrackerDialog.setIcon(ConnectionIcons.iconFor(AppInfo.hasFeature(EditionFeature.READ_ONLY_LOCK) && connectionInfo.isReadOnly()));
		
		future =  connectAsync(connectionInfo, origin, progressTrackerDialog);
		
		if (future == null) {
			if (isConnecting()) {
				cancelConnect();
			}
			return null;
		}

		progressTrackerDialog.setBlockOnOpen(true);

		// Any close code other than 0 (OK), for example a cancel, makes the method return null
		// instead of the future.
		if (0 != progressTrackerDialog.open()) {
			return null;
		}
		
		return future;
	}

	/**
	 * Opens the editor on a saved definition and returns whether something was stored. An unknown
	 * id, or a definition the editor rejects with IllegalArgumentException, returns false. The OK
	 * condition guards connections that are currently open; the user's answer there decides
	 * between updating the original and adding a copy under a free name. An audit record is
	 * written for each outcome when auditing is enabled.
	 */
	@Override
	public boolean saveConnection(UUID id, List<String> folderNames) {
		/** Check if the connection info exists. **/
		MongoConnectionInfo connectionInfo = (MongoConnectionInfo) getItem(id);
		if (null == connectionInfo) return false;
		final ConnectionDialog connectionDialog = new ConnectionDialog(getParentShell(), this);
		connectionDialog.showMessage("Edit Connection");
		try {
			connectionDialog.openDefault(connectionInfo);
		} catch (IllegalArgumentException e) {
			Dialogs.showError(getParentShell(), "Error", e);
			return false;
		}
		connectionDialog.setFolderNames(getFolderOptions());

		// A one-element array lets the OK-condition lambda set a flag that the method reads after
		// the dialog closes, since a lambda can only capture effectively final locals.
		boolean[] saveAsNew = new boolean[1];
		connectionDialog.setOkCondition(() -> {
			/** The connection may be open in the connections tree, so we need to check here. */
			boolean changesSaveable =
					!TabOpener.getInstance().getConnectionManager().isConnectionOpen(connectionInfo.getId()) ||
					hasSameSettings(connectionInfo, connectionDialog.buildConnection());
			// Changes can be saved when the connection is not open or when hasSameSettings finds
			// nothing relevant changed. Otherwise the user either declines, and the condition
			// returns false, or agrees to save as a new connection.
			if (!changesSaveable) {
				if (!Dialogs.confirm(getParentShell(), "Connection currently in use", "Changes to a connection cannot be saved while the connection is open in the connections tree. " +
						"Do you wish to save the changes as a new connection instead?",
						"Save as new connection")) {
					return false;
				}
				else {
					saveAsNew[0] = true;
				}
			}
			else {
				saveAsNew[0] = false;
			}
			return true;
		});
		boolean opened = 0 == connectionDialog.open();
		if(!opened) {
			if(PolicySettings.isAuditLogEnabled())
				ConfigurePage.recordAudit(ZonedDateTime.now(), "Connection Manager", connectionDialog.buildConnection().getName(), "Edit", opened);
			return false;
		}
		final MongoConnectionInfo connectionInfoToUse = connectionDialog.buildConnection();

		connectionDialog.clearSecrets();

		if (connectionDialog.isColorChanged()) {
			Logger.debug("resetting connection color");
			connectionInfo.getSecrets().clearAll();
		}
		if (saveAsNew[0]) {

			// If the original connection is in use, save the result as a new connection
			var existingNames = getItems().stream()
					.map(ResourceAdapter::getName)
					.collect(Collectors.toSet());
			// The suffix is always appended to the edited name, not to the last candidate. With
			// "Prod" and "Prod (1)" already present, the loop tries "Prod (1)" and then settles on
			// "Prod (2)". Names are checked against all items, not just the same folder.
			String candidateName = connectionInfoToUse.getName();
			int suffix = 1;
			while (existingNames.contains(candidateName)) {
				 candidateName = String.format("%s (%d)", connectionInfoToUse.getName(), suffix);
				 suffix++;
			}

			connectionInfoToUse.setName(candidateName);
			// Index -1 is the same position addConnection uses for the end of the tree.
			addItem(-1, connectionInfoToUse);
			if(PolicySettings.isAuditLogEnabled())
				ConfigurePage.recordAudit(ZonedDateTime.now(), "Connection Manager", connectionDialog.buildConnection().getName(), "New Connection", true);
			return true;
		}
		if(PolicySettings.isAuditLogEnabled())
			ConfigurePage.recordAudit(ZonedDateTime.now(), "Connection Manager", connectionDialog.buildConnection().getName(), "Edit", opened);
		return updateItem(connectionInfo, connectionInfoToUse);
    }

	/**
	 * The parameters are reassigned to newly constructed objects, and the setters below act only
	 * on those. Id, parent, group flag, sharing info and last-connected time are made equal, so
	 * moving the connection or connecting again does not count as a change. The four secret fields
	 * are compared directly. The describe() texts are then compared with secrets excluded, and any
	 * exception from describe() counts as a difference.
	 */
	private static boolean hasSameSettings(MongoConnectionInfo connectionInfo, MongoConnectionInfo connectionInfoToUse) {
		connectionInfo = new MongoConnectionInfo(connectionInfo);
		connectionInfoToUse = new MongoConnectionInfo(connectionInfoToUse);
		connectionInfoToUse.setId(connectionInfo.getId());
		connectionInfoToUse.setParentId(connectionInfo.getParentId());
		connectionInfoToUse.setGroup(connectionInfo.isGroup());
		connectionInfoToUse.setSharingInfo(connectionInfo.getSharingInfo());
		connectionInfo.setLastConnected(null);
		connectionInfoToUse.setLastConnected(null);
		if (!connectionInfo.getSavedPassword().equals(connectionInfoToUse.getSavedPassword())) {
			return false;
		}
		if (!connectionInfo.getSslClientCertPassword().equals(connectionInfoToUse.getSslClientCertPassword())) {
			return false;
		}
		if (!connectionInfo.getSshPassword().equals(connectionInfoToUse.getSshPassword())) {
			return false;
		}
		if (!connectionInfo.getSshPassphrase().equals(connectionInfoToUse.getSshPassphrase())) {
			return false;
		}
		connectionInfo.setSecretsIncluded(false);
		connectionInfoToUse.setSecretsIncluded(false);

		try {
			if (!connectionInfo.describe().equals(connectionInfoToUse.describe())) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	void duplicateConnection(UUID targetUuid) {
		// Finds the item with the target id, loads its content through the resource cache, and
		// clones it to the position after it. If the id is absent or the content cannot be loaded,
		// nothing happens.
		MongoConnectionInfo mongoConnection = null;
		ItemRecord connectionToClone = null;
		List list = getItems();

		for (ItemRecord levelItem : (List<ItemRecord>) list) {
			if(!targetUuid.equals(levelItem.getId())) {
				continue;
			}
			connectionToClone = ResourceCache.INSTANCE.ensureResourceContentIsCached(levelItem);
			if (connectionToClone != null) {
				 mongoConnection = (MongoConnectionInfo) connectionToClone.getContent();
			}
			break;
		}
		if (null == mongoConnection) return;
		int targetIndex = list.indexOf(connectionToClone);
		cloneConnection(mongoConnection, targetIndex + 1);
	}

	/**
	 * Returns {@code true} if a connection was cloned
	 * @param sourceInfo The connection to clone
	 * @param targetIndex The index at which to add the clone
	 * @return {@code true} if the clone was added
	 */
	protected boolean cloneConnection(MongoConnectionInfo sourceInfo, int targetIndex) {

		if (sourceInfo == null) {
			return false;
		}
		MongoConnectionInfo clone = new MongoConnectionInfo(sourceInfo);
		clone.setId(UUID.randomUUID());
		List<String> siblingNames = getItems().stream()
				.filter(d -> Objects.equals(d.getParentId(), sourceInfo.getParentId()))
				.map(ResourceAdapter::getName)
				.toList();
		clone.setName(NameUtils.uniqueName(clone.getName(), siblingNames));

		return this.openConnectionDialog(clone, true, targetIndex) != null;
	}

	/**
	 * A new connection first asks for a URI, while a clone goes straight to the editor with its
	 * copied settings. The item count is taken before the editor opens so the insert position can
	 * follow any items added in between. An audit record is written on both outcomes, using the
	 * passed definition's name on cancel.
	 */
	private MongoConnectionInfo openConnectionDialog(MongoConnectionInfo mongoConnection, boolean clone, int targetIndex) {
		boolean opened;
		String connectionString = null;
		if(!clone) {
			final NewConnectionDialog connectionDialog = new NewConnectionDialog(getParentShell());
			opened = 0 == connectionDialog.open();
			if(!opened) {
				return null;
			}
			connectionString = connectionDialog.getUri();
		}
		/** If the mongodb URI is used then get the parsed URI from the dialog **/
		final ConnectionDialog connectionDialog = new ConnectionDialog(getParentShell(), this, connectionString);
		connectionDialog.showMessage("New Connection");
		connectionDialog.setFolderNames(getDialog().getRecentIds());
		connectionDialog.openDefault(mongoConnection);
		int startSize = getItems().size();
		opened = 0 == connectionDialog.open();
		final MongoConnectionInfo connectionInfoToUse;
		if(opened) {
			connectionInfoToUse= connectionDialog.buildConnection();
			connectionDialog.clearSecrets();
			attachToParent(connectionInfoToUse, connectionDialog.getNewConnections());
			// The target shifts by the change in item count: a target of 5 with 10 items before
			// and 12 after gives 5 - (10 - 12) = 7.
			int newIndex = targetIndex - (startSize - getItems().size());
			// A clone moved to a different folder in the editor is placed at -1 instead of at its
			// old neighbour's position.
			if (clone && !Objects.equals(mongoConnection.getParentId(), connectionInfoToUse.getParentId())) {
				newIndex = -1;
			}
			addItem(newIndex, connectionInfoToUse);
		} else {
			connectionInfoToUse = mongoConnection;
		}
		if(PolicySettings.isAuditLogEnabled())
			ConfigurePage.recordAudit(ZonedDateTime.now(),"Connection Manager",connectionInfoToUse.getName(),clone?"Duplicate":"New Connection",opened);
		return opened ? connectionInfoToUse : null;
	}

	/**
	 * Add a new connection using the existing connectionInfo.
	 * @param connectionInfo the source information to populate a new connection dialog with.
	 * @param uri The full URI
	 */
	void importConnection(MongoConnectionInfo connectionInfo, final ConnectionUri uri) {
		boolean opened;
		ConnectionUri connectionString = uri;

		// getInstance() returns this same object, because the constructor is private and only
		// getInstance creates the manager.
		ConnectionDialog connectionDialog = new ConnectionDialog(getParentShell(), getInstance());
		connectionDialog.showMessage("New Connection");
		connectionDialog.setFolderNames(getDialog().getRecentIds());
		connectionDialog.openConnection(connectionInfo, connectionString);
		opened = 0 == connectionDialog.open();

		if(!opened) {
			if (PolicySettings.isAuditLogEnabled()) {
				ConfigurePage.recordAudit(ZonedDateTime.now(), "Connection Manager", connectionInfo.getName(), "New Connection", opened);
			}
			return;
		}

		MongoConnectionInfo consElement = connectionDialog.buildConnection();
		connectionDialog.clearSecrets();
		attachToParent(consElement, connectionDialog.getNewConnections());
		addItem(-1, consElement);

		if(PolicySettings.isAuditLogEnabled()) {
			ConfigurePage.recordAudit(ZonedDateTime.now(), "Connection Manager", consElement.getName(), "New Connection", opened);
		}
	}

	/**
	 * Runs only when the connection's parent is one of the entries the dialog created. In that
	 * case, and when the local root item exists, it builds the new connection's path from those
	 * entries plus all saved connections, and stores the dialog entries that appear on that path.
	 * If the path cannot be built, the connection is moved under the local root and none of the
	 * entries are stored.
	 */
	private void attachToParent(MongoConnectionInfo connectionInfoToUse, final List<MongoConnectionInfo> newConnection) {
		// The copy is taken before newConnection is extended below, so only the dialog's own new
		// entries can be chosen for storing.
		List<MongoConnectionInfo> connections = new ArrayList<>(newConnection);
		boolean goExcludeConnections = new ArrayList<>( newConnection ).stream().anyMatch(c -> Objects.equals(c.getId(), connectionInfoToUse.getParentId()));

		if(!newConnection.isEmpty() && goExcludeConnections)
		{
			/** attach to local group connection **/
			MongoConnectionInfo parentMongoConnection = (MongoConnectionInfo) getItem(ConnectionTreeManager.getLocalUuid());
			List<CollectionNames> connectionsWithSameParent = new ArrayList<CollectionNames>();
			boolean foundParent = false;
			try {
			if(parentMongoConnection != null) {
				 // The caller's list is extended in place with every saved connection, so the path
				 // can pass through folders that already exist.
				 newConnection.addAll(getAllConnections());
				 connectionsWithSameParent = connectionInfoToUse.buildPathFromCollection(newConnection);
				foundParent = true;
			}} catch (IllegalStateException ex) {
				Logger.error(ex, "Parent not found in path " + connectionInfoToUse.getId().toString());
				connectionInfoToUse.setParentId(ConnectionTreeManager.getLocalUuid());
			}

			if(foundParent ) {
				Set<UUID> sibblingUUIDs = new HashSet<UUID>();
				connectionsWithSameParent.forEach(n -> sibblingUUIDs.add(n.getId()));
				List<MongoConnectionInfo> sibblingConnections = new ArrayList<MongoConnectionInfo>();
				connections .forEach(m -> {
					if(sibblingUUIDs.contains(m.getId())) {
						sibblingConnections.add(m);
					}
				});
				// These are appended before the callers add the connection itself, so the folders
				// exist ahead of their child.
				addItems(-1, sibblingConnections);
			}
		}
	}

	protected MongoConnectionInfo newConnectionInfo() {
		return new MongoConnectionInfo();
	}

	@Override
	public Pair parseUri(String url) throws ConnectionException {
		return ConnectionStringParser.parseUri(url);
	}

	@Override
	public List parseUriList(String url) {
		return ConnectionStringParser.parseUriList(url);
	}

	@Override
	MongoConnectionInfo findById(UUID id) {
		return (MongoConnectionInfo) getItem(id);
	}

	@Override
	String toUriString(MongoConnectionInfo mongoConnection, boolean stripPeplToPing, boolean includeFTDCSettings, boolean keepSecrets, boolean isCloning) {
		// findById is passed so the parser can look up other saved definitions by id.
		return ConnectionStringParser.toUriString2(mongoConnection, (Function<UUID, MongoConnectionInfo>) this::findById, stripPeplToPing, includeFTDCSettings, keepSecrets, isCloning);
	}

	@Override
	String exportConnections(Collection connections, boolean includeRootNode, boolean includeGroup, boolean includeAfterCommandScripts, boolean keepSecrets) {
		return ConnectionStringParser.exportConnections(connections, (Function<UUID, MongoConnectionInfo>) this::findById, includeRootNode, includeGroup, includeAfterCommandScripts, keepSecrets);
	}

	@Override
	public boolean supportsCloning() {
		return true;
	}

	@Override
	public boolean supportsEditing() {
		return true;
	}

	@Override
	public List getDefaultActions() {
		return ConnectionActionDefaults.getDefaultActions();
	}

	/**
	 * When cluster addresses are synced, each SRV definition is resolved into a copy with
	 * REPLICA_SET type, STANDARD format and the resolved members as servers; other definitions are
	 * kept as they are. A shared counter of outstanding definitions fires the callback when it
	 * reaches zero, and any failed resolution calls the callback with null. Results are added in
	 * completion order. Without syncing, the callback receives the input list.
	 */
	@Override
	public void resolveConnections(List connections, boolean isSyncClusterAddress, Shell parent, Consumer callback) {
		if (isSyncClusterAddress) {
			List<MongoConnectionInfo> resolvedConnections = new ArrayList<>();
			AtomicInteger remainingCount = new AtomicInteger(connections.size());

			for (MongoConnectionInfo connectionInfo : (List<MongoConnectionInfo>) connections) {
				if (connectionInfo.getConnectionStringFormat() == ConnectionStringFormat.SRV) {
					connectionInfo.resolveSrv(parent, this, srvResult -> {
						if (srvResult.isSuccess()) {
							MongoConnectionInfo expandedConnection = new MongoConnectionInfo(connectionInfo);
							expandedConnection.setConnectionType(ClusterType.REPLICA_SET);
							expandedConnection.setConnectionStringFormat(ConnectionStringFormat.STANDARD);
							List<ConnectOptions> servers = new ArrayList<>();
							for(ServerEndpoint server : (List<ServerEndpoint>) srvResult.getReplicaSet().getMembers()) {
								servers.add(new ConnectOptions(server.getHost(), server.getPort()));
							}
							ConnectOptions[] serverArray = new ConnectOptions[servers.size()];
							servers.toArray(serverArray);
							expandedConnection.setServers(serverArray);
							resolvedConnections.add(expandedConnection);
							// For three inputs, two plain and one SRV, the plain ones take the
							// counter from 3 to 1 and a successful SRV resolution takes it to 0,
							// so the callback fires with all three.
							if (remainingCount.decrementAndGet() == 0) {
								callback.accept(
										resolvedConnections.size() == connections.size() ? resolvedConnections : null
								);
							}
						} else {
							// If any resolution fails, return null (no import)
							callback.accept(null);
						}
					});
				} else {
					// Not a seed list, just add as is
					resolvedConnections.add(connectionInfo);
					if (remainingCount.decrementAndGet() == 0) {
						callback.accept(
								resolvedConnections.size() == connections.size() ? resolvedConnections : null
						);
						return;
					}
				}
			}
		} else {
			// Not syncClusterAddress, just use the original list
			callback.accept(connections);
		}
	}

	/**
	 * The limit is raised by one and saved, up to the cap: 7 becomes 8, while 8 is left as it is
	 * and not saved again.
	 */
	private void incrementQuickConnectCount() {
		int count = AppSettings.getInstance().getRecentConnectionsLimit();
		if (count >= MAX_QUICK_CONNECTS) {
			return;
		}
		++count;
		AppSettings.getInstance().setRecentConnectionsLimit(count);
		AppSettings.getInstance().save();
	}

	/**
	 * Lowers the limit by one for each given item that is currently a quick connect, stopping at
	 * zero. For example, a limit of 3 with two such items becomes 1. The quick-connect list is
	 * read once before counting, and the setting is saved whenever the starting limit was not
	 * zero.
	 */
	@Override
	protected void adjustQuickConnectCount(Collection items) {
		int count = AppSettings.getInstance().getRecentConnectionsLimit();
		if (count == 0) {
			return;
		}

		Collection quickConnects = getQuickConnects();
		for(MongoConnectionInfo info : (Collection<MongoConnectionInfo>)items) {
			if(quickConnects.contains(info)) {
				--count;
			}
			if(count == 0) {
				break;
			}
		}
		AppSettings.getInstance().setRecentConnectionsLimit(count);
		AppSettings.getInstance().save();
	}

	/**
	 * Takes the sorted saved connections, drops those using an external auth mechanism when the
	 * edition disallows external auth, and keeps the first N, where N is the recent-connections
	 * limit. Their content is then loaded through the resource cache. Records that cannot be
	 * loaded are dropped after the limit has been applied, so fewer than N can come back.
	 */
	public Collection getQuickConnects() {
		return getConnectionModel()
				.loadSortedConnections()
				.stream()
				.filter(item ->
						AppInfo.current().allowsExternalAuth() ||
						!MongoConnectionInfo.usesExternalAuthName(item.getDescriptor().getAuthMechanismName()))
				.limit(AppSettings.getInstance().getRecentConnectionsLimit())
				.map(ResourceCache.INSTANCE::ensureResourceContentIsCached)
				.filter(Objects::nonNull)
				.map(ItemRecord::getContent)
				.collect(Collectors.toList());
	}

	/**
	 * Uses the same external-auth filter as getQuickConnects, but selects by stored shortcut
	 * instead of by position and applies no limit.
	 */
	public List getConnectionsByType(CommandId type) {
		return getConnectionModel()
				.loadSortedConnections()
				.stream()
				.filter(item -> MongoConnectionInfo.loadQuickConnectShortcut(item.getDescriptor().getQuickConnectShortcut()) == type)
				.filter(item ->
						AppInfo.current().allowsExternalAuth() ||
						!MongoConnectionInfo.usesExternalAuthName(item.getDescriptor().getAuthMechanismName()))
				.map(ResourceCache.INSTANCE::ensureResourceContentIsCached)
				.filter(Objects::nonNull)
				.map(ItemRecord::getContent)
				.collect(Collectors.toList());
	}

	/**
	 * Only a result that reports itself connected gets a last-connected time, has its state and
	 * settings persisted, and joins openConnections. A ReplicaConnectException is dropped and the
	 * result is null. The interrupt check at the end may close the connection, which also removes
	 * it again from openConnections.
	 */
	private Connection2 connectAndTrack(final MongoConnectionInfo connectionInfo, final MessageLogger tracker,
			ConnectOptions connectOptions) {
		Connection2 returnConnection = null;
		try {
			returnConnection = openWithProgress(connectionInfo, tracker, connectOptions);
			if (returnConnection.isConnected()) {
				returnConnection.getConnectionInfo().setLastConnected(Instant.now());

				returnConnection.persistState();
				returnConnection.persistSettings();
				openConnections.add(returnConnection);
			}
		} catch (ReplicaConnectException e) {
		}

		return discardIfInterrupted(returnConnection);
	}

	/**
	 * Opens the first saved definition whose name matches exactly, case included, straight through
	 * the pool. There are no prompts, no progress dialog and no tracking in openConnections. An
	 * unknown name returns null.
	 */
	@Deprecated
	public Connection2 getConnectionByName(final String name) throws ReplicaConnectException {

		final List<MongoConnectionInfo> connections = getConnections();

		MongoConnectionInfo connectionInfo = null;

		// Get the connection info in the manager
		for (final MongoConnectionInfo c : connections) {
			if (c.getName().equals(name)) {
				connectionInfo = c;
				break;
			}
		}
		if (connectionInfo == null) {
			return null;
		}
		return openConnection(connectionInfo);
	}

	final Connection2 openConnection(MongoConnectionInfo connectionInfo) throws ReplicaConnectException {
		return connectionPool.open(connectionInfo);
	}
	
	/**
	 * Caller should catch ReplicaConnectException.
	 */
	private Connection2 openWithProgress(MongoConnectionInfo connectionInfo,
			MessageLogger tracker, ConnectOptions connectOptions)
			throws ReplicaConnectException {
		// Provide default tracker if nothing was provided:
		if (tracker == null) {
			try {
				Logger.warn("No progress tracker: Providing default ProgressTrackerDialog");
				tracker = createProgressDialog(getParentShell());
				((ProgressTrackerDialog)tracker).showConnectingTo(connectionInfo);
			} catch (SWTException | SWTError e) {
				Logger.error(e, "Failed to get a Shell for a default ProgressTrackerDialog. ");
			}
		}

		if(tracker instanceof ProgressTrackerDialog) {
			((ProgressTrackerDialog)tracker).setIcon(ConnectionIcons.iconFor(AppInfo.hasFeature(
					EditionFeature.READ_ONLY_LOCK) && connectionInfo.isReadOnly()));
		}

		return connectionPool.connect(connectionInfo, tracker, connectOptions);
	}

	/** A connect progress dialog whose cancel stops the connect in progress. */
	public ConnectDialog newConnectDialog(Shell parent) {
		ConnectDialog dialog = new ConnectDialog(parent);
		// Cancelling this dialog calls cancelConnect, which stops the connect in progress.
		dialog.addCancelCallback((Task) this::cancelConnect);
		return dialog;
	}

	public ProgressTrackerDialog createProgressDialog(Shell parent) {
		ProgressTrackerDialog progressTrackerDialog = new ProgressTrackerDialog(parent);
		// Cancelling this dialog calls cancelConnect, so the pool connect running behind it is
		// stopped.
		progressTrackerDialog.addCancelCallback((Task) this::cancelConnect);
		return progressTrackerDialog;
	}

	/**
	 * Opens the manager window in SELECT mode with the first saved connection preselected, or none
	 * when there are no connections. It returns the selection on OK and null otherwise. The
	 * finally block clears the window field even if opening throws.
	 */
	public MongoConnectionInfo selectConnection(Shell parent) {
		try {
			dialog = new ConnectionManagerWindow(parent, this, ConnectionAction.SELECT);
			List list = getConnections();
			dialog.setSelected(!list.isEmpty() ? (MongoConnectionInfo) list.get(0) : null);
			if (dialog.open() != Window.OK) {
				return null;
			}
			return dialog.getSelection();
		} finally {
			clearDialog();
		}
	}

	@Override
	public ConnectionManagerDialog getConnectionView() {
		return this.getDialog();
	}

	@Override
	public ConnectionStoreBase getConnectionModelView() {
		return this.getConnectionModel();
	}

	@Override
	public MongoConnectionInfo lookupConnection(UUID id) {
		return (MongoConnectionInfo) super.getItem(id);
	}

	@Override
	public CollectionNames getFolderFor(UUID folderId) {
		// A null folder id returns null without a lookup.
		return folderId == null ? null : getItem(folderId);
	}

	/**
	 * True, after telling the user, when another connection of the same folder already has this
	 * name; the dialog then stays open.
	 */
	public boolean handleDuplicate(UUID folderId, UUID connectionId, String name, Shell shell) {
		// The connection being edited is excluded by id, so keeping its own name is no duplicate.
		// Names match case-sensitively, and two null folder ids count as the same folder. Renaming
		// to "Prod" where another "Prod" shares the folder is reported, but "prod" is not.
		boolean duplicate = getConnections().stream().anyMatch(c -> !Objects.equals(c.getId(), connectionId)
				&& Objects.equals(c.getParentId(), folderId) && Objects.equals(c.getName(), name));
		if (duplicate) {
			MessageDialog.openInformation(shell, "Duplicate Connection",
					"A connection named '" + name + "' already exists in this folder. Please choose another name.");
		}
		return duplicate;
	}

	@Override
	public MongoConnectionInfo findConnection(UUID id) {
		return lookupConnection(id);
	}

	/** The connection opened from the manager window whose shell this is, if any. */
	Connection2 findConnection(Shell shell) {
		// The shells are compared by identity, so only the exact shell of the current manager
		// window yields its connection.
		return dialog != null && dialog.getShell() == shell ? dialog.getConnection() : null;
	}

	@Override
	public MongoConnectionInfo getConnection(UUID id) {
		return lookupConnection(id);
	}

	/** Whether a connection or folder of this id is still saved. */
	public boolean hasConnection(UUID id) {
		return findRecord(id) != null;
	}

	/**
	 * Asks the user before the given saved entries are replaced by dropped ones of the same name;
	 * true when there are none or the user agrees.
	 */
	public boolean confirmChanges(List<CollectionNames> targets, Shell shell) {
		// Null targets are skipped. With no names left, the method returns true without asking the
		// user.
		List<String> names = targets.stream().filter(Objects::nonNull).map(CollectionNames::getName).toList();
		if (names.isEmpty()) {
			return true;
		}
		return Dialogs.confirm(shell, "Replace Connections",
				"The following entries will be replaced:\n\n" + String.join("\n", names) + "\n\nDo you want to continue?",
				"Replace");
	}

	/**
	 * Opens the manager window with the preset connection selected, for the user to connect from
	 * there; the lookup finds connections that are already open by id, so that they are reused.
	 * Returns the connection, or null on cancel. The two flags are the caller's view options and
	 * leave the window unchanged.
	 */
	public Connection2 connectInteractive(Shell shell, Function<UUID, Connection2> lookup, boolean retrieveServerStatus,
			MongoConnectionInfo preset, boolean showMetrics) {
		try {
			dialog = new ConnectionManagerWindow(shell, this);
			dialog.setConnectionLookup(lookup);
			if (preset != null) {
				dialog.setSelected(preset);
			}
			// The window's connection is returned only on OK. The finally block clears the window
			// field on every path.
			return dialog.open() == Window.OK ? dialog.getConnection() : null;
		} finally {
			clearDialog();
		}
	}

	/** A blank connection under the given folder, not yet stored. */
	@Override
	public MongoConnectionInfo create(UUID parentId) {
		// The definition is not stored here; addConnection or addItem must follow.
		MongoConnectionInfo connectionInfo = newConnectionInfo();
		connectionInfo.setParentId(parentId);
		return connectionInfo;
	}

	/** Stores the connection at the end of the tree; false when it could not be saved. */
	public boolean addConnection(MongoConnectionInfo connectionInfo) {
		// Index -1 places the connection at the end of the tree.
		return saveConnectionAt(connectionInfo, -1);
	}

	/**
	 * Stores the connection in the folder the path names below the top level, reusing folders by
	 * case-insensitive name and creating the missing ones.
	 */
	public void addConnection(MongoConnectionInfo connectionInfo, ConnectionUri path) {
		// Walks the path segments from the local root. At each level it reuses the first folder
		// whose parent is the current level and whose name matches ignoring case, or creates a
		// group entry when none does. Path ["Prod", "EU"] with a root folder "prod" and no "EU"
		// reuses "prod" and creates "EU" under it. An empty path leaves the connection under the
		// local root.
		List<CollectionNames> folders = getFolderModel().getFolders();
		List<MongoConnectionInfo> created = new ArrayList<>();
		UUID parentId = ConnectionTreeManager.getLocalUuid();
		for (String name : path.getPath()) {
			UUID currentParentId = parentId;
			CollectionNames folder = folders.stream()
					.filter(f -> Objects.equals(currentParentId, f.getParentId()) && name.equalsIgnoreCase(f.getName()))
					.findFirst().orElse(null);
			if (folder == null) {
				MongoConnectionInfo newFolder = create(currentParentId);
				newFolder.setGroup(true);
				newFolder.setName(name);
				created.add(newFolder);
				folders.add(newFolder);
				folder = newFolder;
			}
			parentId = folder.getId();
		}
		connectionInfo.setParentId(parentId);
		// New folders are stored in path order before the connection, so each parent is added
		// ahead of its children.
		addItems(-1, created);
		addItem(-1, connectionInfo);
	}

}
