/*
 * Holds the settings shared by every stored connection or folder: name, user name, saved password,
 * servers, SSH tunnel and proxy options. It serializes them to and from XML through XmlSerializer.
 * User names, passwords and the last-access time live partly in fields and partly in the
 * ConnectionCredentialStore and ConnectionPropertyStore singletons, keyed by getKey(). The getters
 * prefer the store's values unless markDetached has been called. The copy and assign methods move
 * values between instances, and some first push this instance's secrets into the store. Static
 * helpers resolve variable references, walk parent ids into folder paths, format access ages and
 * prompt for SSH credentials on the display thread.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import java.net.Proxy;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * Base configuration of a connection, serialized to XML.
 */
public abstract class CollectionNames extends t3.items.ItemMapper implements t3.utils.ssh.SshSettingsProvider, app.utils.CollectionSupplier {

	private static final String VERSION_1_0_0 = "1.0.0"; //$NON-NLS-1$
	private static final String VERSION_1_0_1 = "1.0.1"; //$NON-NLS-1$

	/**
	 * True for a folder. A folder counts as valid without servers, and collectChildConnections
	 * walks into it instead of collecting it.
	 */
	private boolean group = false;

	private String name = ""; //$NON-NLS-1$

	/**
	 * Fallback user name. getUsername returns it when the instance is detached or the store has no
	 * non-empty name for this key. It is package-visible so assignFrom can read another instance's
	 * raw value.
	 */
	String username = ""; //$NON-NLS-1$

	/**
	 * Fallback password. getSavedPassword returns it when the instance is detached or the store
	 * holds no set password for this key.
	 */
	t3.utils.crypto.passwords.Credentials2 savedPassword = new t3.utils.crypto.passwords.Credentials2();

	private boolean passwordSaved = false;

	/**
	 * In-memory access time behind get/setLastAccessedTime. It is kept apart from the value
	 * persisted by storeLastAccessed and read back by getLastAccessed.
	 */
	Instant lastAccessed = null;

	String sessionId;

	/**
	 * Once markDetached sets this, getUsername and getSavedPassword return only the fields and no
	 * longer consult the credential store.
	 */
	protected boolean detached = false;

	/**
	 * getSshOptions stamps this object with the current key on every call, so the SSH options
	 * always refer to this connection's key.
	 */
	app.utils.ssh.SshConfig sshOptions = new app.utils.ssh.SshConfig();

	private t3.utils.proxy.ProxyType proxyType = getDefaultProxyType();
	private t3.utils.proxy.ProxyProtocol proxyMode = t3.utils.proxy.ProxyProtocol.NONE;
	private String notes = ""; //$NON-NLS-1$
	private String host = ""; //$NON-NLS-1$
	private int port = 0;

	/**
	 * After any setServers call this is an unmodifiable list without nulls. It starts empty, so
	 * getServerSummary reports "none".
	 */
	private List<t3.utils.connman.errors.ConnectOptions> servers = Collections.emptyList();

	protected boolean modified = false;

	protected ConnectionProvider authType = ConnectionProvider.DEFAULT_SOURCE;

	/**
	 * Default proxy type
	 */
	public static t3.utils.proxy.ProxyType getDefaultProxyType() {
		return t3.utils.proxy.ProxyType.DEFAULT;
	}

	/**
	 * Constructs a new connection configuration with a random id
	 */
	protected CollectionNames() {
		// A fresh random UUID gives each new configuration its own identity, and equals and
		// hashCode depend on the id alone.
		setId(UUID.randomUUID());
	}

	/**
	 * Constructs a new connection configuration
	 *
	 * @param id           identifier of the connection
	 * @param name         label for this connection
	 * @param username     login name required to connect
	 * @param password     stored password
	 * @param savedLocal   whether the password is saved
	 * @param lastAccessed last access time, stored in preferences
	 */
	protected CollectionNames(UUID id, String name, String username, t3.utils.crypto.passwords.Credentials2 password, boolean savedLocal, Instant lastAccessed) {
		this.setId(id);
		this.setName(name);
		this.setUsername(username);
		this.setSavedPassword(password);
		this.setPasswordSaved(savedLocal);

		// Writes the time to the property store under this instance's key rather than to the
		// lastAccessed field; a null removes any stored value.
		storeLastAccessed(lastAccessed);
	}

	/**
	 * Copy all applicable fields from
	 *
	 * @param source {@link CollectionNames} derived class instance
	 * @param modifyId copy the id if <code>true</code>
	 *
	 * @return <code>this</code>
	 */
	public CollectionNames copyFrom(CollectionNames source, boolean modifyId) {
		// Copies only the base fields and returns this for chaining.
		copyBaseFrom(source, modifyId);
		return this;
	}

	// Not overridable, so that assignFrom can use it under a subclass whose copyFrom calls assignFrom.
	private void copyBaseFrom(CollectionNames source, boolean modifyId) {
		// When modifyId is false the target keeps its own id, which is what a duplicate needs.
		if (modifyId) {
			setId(source.getId());
		}
		setParentId(source.getParentId());
		setGroup(source.isGroup());
		setName(source.getName());
		setUsername(source.getUsername());
		setPasswordSaved(source.isPasswordSaved());
		// setServers copies the source list into a new unmodifiable list without nulls.
		setServers(source.getServers());
		setSavedPassword(source.getSavedPassword());
		setNotes(source.getNotes());
		// Wraps the source's SSH options in a new SshConfig object instead of sharing the source's
		// instance.
		this.sshOptions = new app.utils.ssh.SshConfig(source.sshOptions);
		this.proxyType = source.proxyType;
		this.proxyMode = source.proxyMode;
		this.host = source.host;
		this.port = source.port;
		// Persists the source's stored access time, read through the source's key, under this
		// instance's key, then also takes over the in-memory field; the two values are kept
		// separately.
		storeLastAccessed(source.getLastAccessed());
		this.lastAccessed = source.lastAccessed;
		// Merges the source's secrets into this instance's secret manager, which getSecrets builds
		// over this instance's properties.
		getSecrets().mergeFrom(source.getSecrets());
	}

	/**
	 * @return <code>true</code> if it has no parent and it's a group
	 */
	public boolean isRootGroup() {
		// A folder with no parent sits at the top of the tree; a parentless plain connection is
		// not a root group.
		return getParentId() == null && isGroup();
	}

	@Override
	public app.utils.ssh.SshSettings getSshSettings() {
		return getSshOptions();
	}

	/**
	 * @return type of proxy configuration to use for the connection
	 */
	public t3.utils.proxy.ProxyType getProxyType() {
		return proxyType;
	}

	/**
	 * Updates proxy type.
	 */
	public void setProxyType(t3.utils.proxy.ProxyType proxyType) {
		this.proxyType = proxyType;
	}

	/**
	 * @return type of proxy configuration
	 */
	public t3.utils.proxy.ProxyProtocol getProxyMode() {
		return proxyMode;
	}

	/**
	 * Updates proxy type
	 */
	public void setProxyMode(t3.utils.proxy.ProxyProtocol proxyMode) {
		this.proxyMode = proxyMode;
	}

	/**
	 * @return hostname or IP address
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Sets the hostname or IP address
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @return port number
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Sets the port number
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return The proxy for the connection
	 */
	public Proxy toProxy() {
		return buildProxyConfig().toProxy();
	}

	/**
	 * Build proxy configuration object based on connection's setup
	 *
	 * @return built proxy config object
	 */
	public t3.utils.proxy.ProxySettings buildProxyConfig() {
		// Packs the four proxy fields into one settings object; applyProxyConfig performs the
		// reverse mapping.
		return t3.utils.proxy.ProxySettings.of(proxyType, proxyMode, host, port);
	}

	/**
	 * Apply all proxy settings to the connection
	 */
	public void applyProxyConfig(t3.utils.proxy.ProxySettings proxyConfig) {
		// The setters are used rather than direct field writes, so any overriding setter also
		// runs.
		setProxyType(proxyConfig.getProxyType());
		setProxyMode(proxyConfig.getProtocol());
		setHost(proxyConfig.getHost());
		setPort(proxyConfig.getPort());
	}

	/**
	 * @return list of all server labels
	 */
	public List<String> getServerLabels() {
		// Null entries are skipped, and each remaining server contributes the label from its
		// getHostPort.
		return this.servers.stream().filter(Objects::nonNull).map(t3.utils.connman.errors.ConnectOptions::getHostPort).collect(Collectors.toList());
	}

	/**
	 * Words of the name, the server labels and the user name.
	 */
	@Override
	public Collection getKeywords() {

		List keywords = new ArrayList();
		// Splits the name on runs of whitespace, so "Prod Main DB" yields three keywords. The
		// server labels and then the effective user name follow.
		keywords.addAll(Arrays.asList(getName().split("\\s+"))); //$NON-NLS-1$
		keywords.addAll(getServerLabels());
		keywords.add(getUsername());

		return keywords;
	}

	/**
	 * @return whether connecting needs a user name
	 */
	public boolean requiresAuthentication() {
		// Uses getUsername, so a name held only in the credential store also counts.
		return !Strings.isNullOrEmpty(getUsername());
	}

	/**
	 * Opens a connection from these settings; only MongoDB connections can be opened this way.
	 */
	public DbConnection openConnection() throws t3.utils.connman.errors.ConnectionException {
		// Always throws here. The message carries the subclass's type name and this connection's
		// name.
		throw new t3.utils.connman.errors.ConnectionException("A " + getTypeName() + " connection cannot be opened here: " + getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return whether the servers are found through a DNS seedlist (mongodb+srv)
	 */
	public boolean isSrvConnection() {
		return false;
	}

	/**
	 * @return the "host:port" of each server
	 */
	public List getHostNames() {
		// Returns a new list, so callers may change it without touching the servers.
		return new ArrayList<>(getServerLabels());
	}

	/**
	 * @return a mutable collection of the values the connection is found by in searches
	 */
	public Collection getSearchableValues() {
		return new ArrayList<>(getKeywords());
	}

	/**
	 * @return whether the settings are complete enough to connect: a folder always is, a connection needs a server
	 */
	public boolean isValid() {
		// A folder is always valid. A connection is valid only if at least one server label is
		// non-null and non-empty, so one with no servers reads as invalid.
		return isGroup() || ((List<String>) getHostNames()).stream().anyMatch(h -> !Strings.isNullOrEmpty(h));
	}

	/**
	 * @return true if saved password is not blank
	 */
	public boolean hasSavedPassword() {
		t3.utils.crypto.passwords.Credentials2 savedPassword = getSavedPassword();
		// Checks the effective password from getSavedPassword, so a password held only in the
		// credential store also counts.
		return savedPassword != null && savedPassword.isSet();
	}

	/**
	 * @return true if a user name or an SSH user name is set
	 */
	public boolean hasCredentials() {
		// && binds tighter than ||, so the SSH user name is checked only when the main user name
		// is empty and sshOptions is not null.
		return !Strings.isNullOrEmpty(getUsername()) || sshOptions != null && !Strings.isNullOrEmpty(sshOptions.getUsername());
	}

	/**
	 * Define the connection's authentication type
	 */
	public void setAuthType(ConnectionProvider authType) {
		this.authType = authType;
	}

	/**
	 * @return authentication type
	 */
	public ConnectionProvider getAuthType() {
		return this.authType;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getNotes() {
		return this.notes;
	}

	public boolean isGroup() {
		return this.group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		if (detached) {
			return username;
		}

		// When attached, a non-empty name in the credential store under this key wins over the
		// field; a null or empty one falls back to the field.
		String result = ConnectionCredentialStore.INSTANCE.getUsername(getKey());
		return result == null || result.isEmpty() ? username : result;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public CollectionNames copy() {
		// Duplicates through the superclass, then gives the copy this instance's properties.
		CollectionNames item = (CollectionNames) super.duplicate();
		item.setProperties(getProperties());

		return item;
	}

	/**
	 * Copy connection credentials to the specified connection id.
	 *
	 */
	public void copyCredentials(String id) {
		// Reads all four secrets from the store under this key and writes them under the target
		// id. The store's values are copied, not the fields.
		String oldId = getKey();
		ConnectionCredentialStore.INSTANCE.setUsername(id, ConnectionCredentialStore.INSTANCE.getUsername(oldId));
		ConnectionCredentialStore.INSTANCE.setPassword(id, ConnectionCredentialStore.INSTANCE.getPassword(oldId));
		ConnectionCredentialStore.INSTANCE.setSSHUsername(id, ConnectionCredentialStore.INSTANCE.getSSHUsername(oldId));
		ConnectionCredentialStore.INSTANCE.setSSHPassword(id, ConnectionCredentialStore.INSTANCE.getSSHPassword(oldId));
	}

	/**
	 * Copy the connection's secrets (user names and passwords) to the specified connection id.
	 */
	public void copySecretsTo(String id) {
		// Secrets here are exactly the four entries copyCredentials moves.
		copyCredentials(id);
	}

	/**
	 * Puts the user names and passwords into the credential store.
	 */
	protected void storeSecrets() {
		// User names are stored before passwords; each call writes both the main and the SSH value
		// under this key.
		storeUsernames();
		storePasswords();
	}

	/**
	 * Strips the passwords before the connection is shared, unless the team-sharing password flag is on.
	 */
	public void prepareForSharing() {
		// Delegates to clearPasswordsIfNotShared, which saves the passwords to the store before
		// blanking the fields.
		clearPasswordsIfNotShared();
	}

	/**
	 * @return whether the connection is kept in a share that this user cannot change
	 */
	public boolean isLocked() {
		// A connection with no sharing info is never locked; one in a share that is not writable
		// is.
		return getSharingInfo() != null && !getSharingInfo().isWritable();
	}

	/**
	 * Takes over a shared copy's values, keeping this connection's secrets in the credential store.
	 */
	protected void applySharedCopy(CollectionNames other) {
		// assignFrom first saves this instance's current secrets under its own key, so the shared
		// copy cannot overwrite them in the store.
		assignFrom(other);
	}

	/**
	 * Re-read the configuration from its stored XML and report whether it is unchanged.
	 *
	 */
	public boolean reloadFromStore() {
		// The notes hold the XML this instance was built from, since fromXml stores it there. The
		// comparison runs before assignFrom changes this instance, so the result reflects the
		// state before reloading.
		CollectionNames other = fromXml(getNotes(), null);
		boolean same = isSameAs(other);
		assignFrom(other);
		return same;
	}

	/**
	 * Ensures, the related user names are saved in a secure location
	 */
	protected void storeUsernames() {
		String id = getKey();

		// Writes the effective user names, which may already have come from the store, back under
		// this key.
		ConnectionCredentialStore.INSTANCE.setUsername(id, getUsername());
		ConnectionCredentialStore.INSTANCE.setSSHUsername(id, getSshOptions().getUsername());
	}

	/**
	 * Ensures, the related passwords are saved in a secure location
	 */
	protected void storePasswords() {
		String id = getKey();

		// The main password comes from getSavedPassword, so when attached a set store password is
		// written back unchanged.
		ConnectionCredentialStore.INSTANCE.setPassword(id, getSavedPassword());
		ConnectionCredentialStore.INSTANCE.setSSHPassword(id, getSshOptions().getPassword());
	}

	/**
	 * Ensures, that the related passwords are removed from this object in case,
	 * that the copy option for passwords is turned off.
	 */
	public void clearPasswordsIfNotShared() {
		// With the team-sharing flag on, passwords travel with the shared copy and nothing is
		// cleared.
		if (app.utils.FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()) {
			return;
		}

		// Saving before blanking keeps the passwords in the credential store, so the store-backed
		// getters still return them while attached.
		storePasswords();
		setSavedPassword(new t3.utils.crypto.passwords.Credentials2());
		getSshOptions().setSavedPassword(new t3.utils.crypto.passwords.Credentials2());
	}

	/**
	 * Copy all values from the other instance.<br>
	 * Values are either retrieved from credential store or stored in the config object itself.
	 *
	 */
	protected void assignFrom(CollectionNames other) {
		// Properties are taken over first. The next two calls save this instance's current user
		// names and passwords under its key before the fields are overwritten.
		setProperties(other.getProperties());

		storeUsernames();
		storePasswords();

		// Reads other's raw field rather than its store-backed getter, so other's store entries
		// are not copied.
		setUsername(other.username);

		// Passwords come from other only when the team-sharing flag is on. Otherwise the field is
		// reset to empty credentials, and the store entry saved above is what remains.
		setSavedPassword(app.utils.FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() ? other.savedPassword : new t3.utils.crypto.passwords.Credentials2());

		// Uses the raw SSH user name for the same reason as the main user name above.
		getSshOptions().setUsername(other.getSshOptions().getRawUsername());
		getSshOptions().setSavedPassword(app.utils.FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() ? other.getSshOptions().getRawPassword() : new t3.utils.crypto.passwords.Credentials2());
	}

	/**
	 * Copies all values from the other instance and returns this one; only with saveInfo are the id
	 * taken over and this instance's user names and passwords first put into the credential store.
	 */
	public CollectionNames assignFrom(CollectionNames other, boolean saveInfo) {
		// The id is taken over only with saveInfo: a copy keeps it, a duplicate gets its own.
		copyBaseFrom(other, saveInfo);
		// With saveInfo, the protected overload runs and saves this instance's secrets first.
		// Without it, the same assignments follow below, but nothing is written to the credential
		// store.
		if (saveInfo) {
			assignFrom(other);
			return this;
		}
		setProperties(other.getProperties());
		setUsername(other.username);
		setSavedPassword(app.utils.FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() ? other.savedPassword : new t3.utils.crypto.passwords.Credentials2());
		getSshOptions().setUsername(other.getSshOptions().getRawUsername());
		getSshOptions().setSavedPassword(app.utils.FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() ? other.getSshOptions().getRawPassword() : new t3.utils.crypto.passwords.Credentials2());
		return this;
	}

	public boolean isPasswordSaved() {
		return this.passwordSaved;
	}

	public void setPasswordSaved(boolean saved) {
		this.passwordSaved = saved;
		// Keeps the SSH options' saved flag in step with the main one; every setter of the main
		// flag also changes the SSH flag.
		getSshOptions().setPasswordSaved(saved);
	}

	/**
	 * Set, if not set yet.
	 *
	 */
	public void setLastAccessedIfAbsent(Instant lastAccessed) {
		// Only the in-memory field is checked and set; the time persisted in the property store is
		// untouched.
		if (this.lastAccessed == null) {
			setLastAccessedTime(lastAccessed);
		}
	}

	@Override
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public void setLastAccessedTime(Instant lastAccessed) {
		this.lastAccessed = lastAccessed;
	}

	/**
	 * Store last accessed time in preferences.
	 *
	 *
	 * @param lastAccessed to store in preferences.
	 */
	public void storeLastAccessed(Instant lastAccessed) {
		if (lastAccessed == null) {
			// A null time removes the stored property, so getLastAccessed then returns null for
			// this key.
			ConnectionPropertyStore.INSTANCE.removeProperty(getKey(), "lastAccessed"); //$NON-NLS-1$
			return;
		}

		// Stored as the ISO-8601 text from Instant.toString, which loadLastAccessed reads back
		// with Instant.parse.
		ConnectionPropertyStore.INSTANCE.setProperty(getKey(), "lastAccessed", lastAccessed.toString()); //$NON-NLS-1$
	}

	public String describe() {
		return app.utils.XmlSerializer.toXml(this);
	}

	/**
	 * Sets the password and updates the saved flag
	 */
	public void setPasswordAndSave(char[] password, boolean saved, boolean isNew) {
		// The flag is set before the credentials, and it also changes the SSH options' saved flag.
		setPasswordSaved(saved);
		// The isNew flag is handed to the Credentials2 constructor together with the characters.
		setSavedPassword(new t3.utils.crypto.passwords.Credentials2(password, isNew));
	}

	/**
	 * Sets the password and updates the saved flag
	 */
	public void setPassword(char[] password, boolean saved) {
		// This overload always marks the password as new.
		setPasswordAndSave(password, saved, true);
	}

	/**
	 * Sets the password and updates the saved flag
	 */
	public void setPassword(char[] password) {
		setPassword(password, true);
	}

	/**
	 * Sets the new Credentials2
	 */
	public void setSavedPassword(t3.utils.crypto.passwords.Credentials2 newCred) {
		this.savedPassword = newCred;
	}

	/**
	 * Sets both the newCred and passwordSaved based on the Credentials2
	 */
	public void setPasswordAndFlag(t3.utils.crypto.passwords.Credentials2 newCred) {
		setSavedPassword(newCred);
		// The saved flag follows whether the credentials are set. Passing empty credentials clears
		// the flag on both the main and the SSH options.
		setPasswordSaved(newCred.isSet());
	}

	public t3.utils.crypto.passwords.Credentials2 getSavedPassword() {
		if (detached) {
			return savedPassword;
		}

		t3.utils.crypto.passwords.Credentials2 password = ConnectionCredentialStore.INSTANCE.getPassword(getKey());
		// A missing or unset store password falls back to the field.
		return password != null && password.isSet() ? password : savedPassword;
	}

	/**
	 * Sets the list of server IP-addresses
	 */
	public void setServers(List<t3.utils.connman.errors.ConnectOptions> servers) {
		// Null entries are dropped and the result is wrapped read-only, so callers of getServers
		// cannot alter it. A null list itself throws NullPointerException.
		this.servers = Collections.unmodifiableList(servers.stream().filter(Objects::nonNull).collect(Collectors.toList()));
	}

	/**
	 * Sets the list of server IP-addresses
	 */
	public void setServers(t3.utils.connman.errors.ConnectOptions... servers) {
		setServers(Arrays.asList(servers));
	}

	/**
	 * Replaces the servers with a single one of the given host and port.
	 */
	public void addServer(String host, int port) {
		// Afterwards getServers holds exactly this one entry, whatever it held before.
		setServers(new t3.utils.connman.errors.ConnectOptions(host, port));
	}

	/**
	 * Replaces the servers with a single one, parsing the port first.
	 */
	public void addServerParsingPort(String host, String portStr) {
		Integer port = t3.utils.connman.errors.ConnectOptions.parsePort(portStr);
		// parsePort gives null for text it cannot read. That becomes an IllegalArgumentException,
		// and the servers stay unchanged.
		if (port == null) {
			throw new IllegalArgumentException("Invalid port value: " + portStr); //$NON-NLS-1$
		}

		setServers(new t3.utils.connman.errors.ConnectOptions(host, port));
	}

	/**
	 * Replaces the servers with a single one parsed from the address, or a default one if it can't be parsed.
	 */
	public void addServerFromAddress(String addr) {
		try {
			setServers(new t3.utils.connman.errors.ConnectOptions(addr));
		} catch (t3.utils.connman.errors.ConnectionException ex) {
			// A parse failure is logged, and the servers become a single default entry rather than
			// keeping the old ones.
			Logger.error(ex);
			setServers(new t3.utils.connman.errors.ConnectOptions());
		}
	}

	public List<t3.utils.connman.errors.ConnectOptions> getServers() {
		return this.servers;
	}

	/**
	 * @return secret manager for connection
	 */
	public ColorPreferenceStore getSecrets() {
		// Built on demand over the properties map, so the secrets live alongside the other
		// properties and move with setProperties.
		return ColorPreferenceStore.getOrCreate(getProperties());
	}

	/**
	 * @return resolver of the variables of this connection
	 */
	public VariableResolver getVariableResolver() {
		return VariableResolver.of(getProperties());
	}

	/**
	 * Styles any known variable references in the value.
	 */
	public static StyledString styledVariables(CollectionNames connection,
			String value) {
		// Both the raw text and its resolution go to styled; the resolution is null when the
		// connection or the value is null.
		String resolved = resolveValue(connection, value);
		return app.utils.TextUtils.styled(value, resolved);
	}

	/**
	 * Styles any known reference in the value, resolved in "$Collections" or else in "$Views".
	 */
	public static StyledString styledPath(CollectionNames connection,
			String buildTimePath, String styledPath) {
		String resolvedPath = resolveVariable(connection, buildTimePath, styledPath);
		return app.utils.TextUtils.styled(styledPath, resolvedPath);
	}

	/**
	 * Performs just static substitution of the variable if exist.
	 *
	 * @return null, if variable is not found
	 */
	public static String resolveVariable(CollectionNames connection, String buildTimeValue, String variableValue) {
		if (connection == null || buildTimeValue == null || variableValue == null) {
			return null;
		}

		// Looks in "$Collections" first, then in "$Views"; null means neither group resolved it.
		String value = connection.getVariableResolver().resolveInGroup(
				buildTimeValue, "$Collections", variableValue); //$NON-NLS-1$
		if (value == null) {
			value = connection.getVariableResolver().resolveInGroup(buildTimeValue, "$Views", variableValue); //$NON-NLS-1$
		}
		return value;
	}

    /**
     * Resolves the variable in the group selected by the scope
     * ($Collections, $Buckets or $Views).
     *
     * @return a string with an applied substitution, or {@code null} if any argument is {@code null}
     */
	public static String resolveVariableInScope(CollectionNames connection, String buildTimeValue,
			String variableValue, eldanex.gui.CollectionType scope) {
		if (connection == null || buildTimeValue == null || variableValue == null) {
			return null;
		}

		// Any scope other than BUCKET or VIEW, including null, uses "$Collections"; calling equals
		// on the constant keeps a null scope from throwing.
		String groupType = "$Collections"; //$NON-NLS-1$
		if (eldanex.gui.CollectionType.BUCKET.equals(scope)) {
			groupType = "$Buckets"; //$NON-NLS-1$
		} else if (eldanex.gui.CollectionType.VIEW.equals(scope)) {
			groupType = "$Views"; //$NON-NLS-1$
		}
		return connection.getVariableResolver().resolveInGroup(
				buildTimeValue, groupType, variableValue);
	}

    /**
     * Replaces the variables in the value:
     *
     * @param connection {@link CollectionNames}
     * @param value
     *
     * @return a value with applied substitutions applied
     */
	public static String resolveValue(CollectionNames connection, String value) {
		if (connection == null || value == null) {
			return null;
		}

		// resolve substitutes the variables in the whole value, whereas resolveLiteral below calls
		// lookup on the value.
		return connection.getVariableResolver().resolve(value);
	}

    /**
     * Replaces the variables in the value:
     *
     * @param connection {@link CollectionNames}
     * @param value
     *
     * @return a value with applied substitutions applied
     */
	public static String resolveLiteral(CollectionNames connection, String value) {
		if (connection == null || value == null) {
			return null;
		}

		// Same null guard as resolveValue, but routed through the resolver's single-argument
		// lookup.
		return connection.getVariableResolver().lookup(value);
	}

	/**
	 * Resolves the named variable in "$Collections", or else in "$Views".
	 *
	 * @param connection whose variables are used
	 * @param value string where variables are interpolated
	 * @return a string with an applied substitution, or {@code null} in case the variable can
	 *         not be resolved
	 */
	public static String resolveEscaped(CollectionNames connection, String value, String name) {
		if (connection == null || value == null || name == null) {
			return null;
		}

		// Same fallback order as resolveVariable, but through lookup with a literal variable name.
		String result = connection.getVariableResolver().lookup(value, "$Collections", name); //$NON-NLS-1$
		if (result == null) {
			result = connection.getVariableResolver().lookup(value, "$Views", name); //$NON-NLS-1$
		}

		return result;
	}

	/**
	 * @param collection {@link CollectionNames}
	 * @param value string where variables are interpolated
	 * @param name literal variable name
	 * @param scope selects the group: collections, buckets or views
	 *
	 * @return a string with an applied substitution, or {@code null} in case the variable can
	 *         not be resolved
	 */
	public static String resolveEscapedInScope(CollectionNames collection, String value, String name,
			eldanex.gui.CollectionType scope) {
		if (collection == null || value == null || name == null) {
			return null;
		}

		// Picks the group the same way as resolveVariableInScope, but with no fallback: null means
		// the chosen group alone could not resolve the name.
		String groupType = "$Collections"; //$NON-NLS-1$
		if (eldanex.gui.CollectionType.BUCKET.equals(scope)) {
			groupType = "$Buckets"; //$NON-NLS-1$
		} else if (eldanex.gui.CollectionType.VIEW.equals(scope)) {
			groupType = "$Views"; //$NON-NLS-1$
		}
		String result = collection.getVariableResolver().lookup(value, groupType, name);

		return result;
	}

	/**
	 * @return short description of the servers
	 */
	public String getServerSummary() {

		// For example, no servers give "none", one gives that server's toString, and three give "3
		// servers".
		switch (this.servers.size()) {
		case 0:
			return "none"; //$NON-NLS-1$
		case 1:
			return this.servers.get(0).toString();
		default:
			return this.servers.size() + " servers"; //$NON-NLS-1$
		}
	}

	/**
	 * Construct text with the connection name (optional) and the server labels.
	 *
	 * @param withName defines if name provided.
	 * @return text with a description.
	 */
	public String describeServers(boolean withName) {
		StringBuilder sb = new StringBuilder();

		if (withName) {
			sb.append(getName());
			sb.append(" "); //$NON-NLS-1$
		}

		String serversPart = "%s "; //$NON-NLS-1$

		// For example, name "Prod" gives "Prod (summary)". An empty name gives " summary ", which
		// trim turns into just the summary, since the parentheses are added only for a non-empty
		// name.
		if (withName && !getName().isEmpty()) {
			serversPart = "(%s) "; //$NON-NLS-1$
		}

		sb.append(String.format(serversPart, getServerSummary()));

		return sb.toString().trim();
	}

	public abstract String getTypeName();

	/**
	 * Return the type name
	 */
	@Override
	public String getKind() {
		return getTypeName();
	}

	/**
	 * @return {@code true} if a password is saved
	 */
	public boolean isUsable() {
		return this.hasSavedPassword();
	}

	public app.utils.ssh.SshConfig getSshOptions() {
		if (sshOptions != null) {
			// Refreshes the key on every call so the SSH options always refer to this connection's
			// current key; a null sshOptions is returned as is.
			sshOptions.setConnectionKey(getKey());
		}
		return sshOptions;
	}

	public void setSshOptions(app.utils.ssh.SshConfig sshOptions) {
		this.sshOptions = sshOptions;
		// The saved flag is taken from the new options' own hasPassword; a null argument fails
		// with NullPointerException.
		getSshOptions().setPasswordSaved(sshOptions.hasPassword());
	}

	public void setSshHost(String sshHost) {
		getSshOptions().setHost(sshHost);
	}

	public void setSshTunnelEnabled(boolean enabled) {
		getSshOptions().setTunnelEnabled(enabled);
	}

	public void setSshPort(int port) {
		getSshOptions().setPort(port);
	}

	@Deprecated
	public void setSshPortText(String port) throws NumberFormatException {
		// Trims before parsing, so " 22 " gives 22; other text throws NumberFormatException.
		setSshPort(Integer.parseInt(port.trim()));
	}

	public void setSshUsername(String sshUserName) {
		app.utils.ssh.SshConfig sshConfig = getSshOptions();
		if (sshConfig != null) {
			sshConfig.setUsername(sshUserName);
		}
	}

	public void setSshPassword(char[] sshPassword, boolean rememberPassword) {
		getSshOptions().setPassword(sshPassword);
		// The remember choice goes through setPasswordSaved, which sets the flag on both the main
		// and the SSH options.
		setPasswordSaved(rememberPassword);
	}

	public void setSshKey(app.utils.ssh.SshAuthMode authMode) {
		getSshOptions().setAuthMode(authMode);
	}

	public void setSshPassphrase(char[] privateKeyPassphrase, boolean rememberPassword) {
		// The passphrase is encrypted through the PasswordCodec instance before the SSH options
		// receive it.
		getSshOptions().setPassphrase(t3.utils.crypto.passwords.PasswordCodec.getInstance().encrypt(privateKeyPassphrase));
		setPasswordSaved(rememberPassword);
	}

	public void setSshPrivateKeyPath(String privateKeyPath) {
		getSshOptions().setPrivateKeyPath(privateKeyPath);
	}

	public void setSshKeyEnabled(boolean enabled) {
		getSshOptions().setPrivateKeyUsePassword(enabled);
	}

	/**
	 * @return whether the connection goes through its SSH tunnel
	 */
	public boolean isUseSSH() {
		return getSshOptions().isTunnelEnabled();
	}

	public String getSshHost() {
		return getSshOptions().getHost();
	}

	public int getSshPort() {
		return getSshOptions().getPort();
	}

	public String getSshUsername() {
		return getSshOptions().getUsername();
	}

	public app.utils.ssh.SshAuthMode getSshAuthMode() {
		return getSshOptions().getAuthMode();
	}

	public t3.utils.crypto.passwords.Credentials2 getSshPassword() {
		return getSshOptions().getPassword();
	}

	public t3.utils.crypto.passwords.Credentials2 getSshPassphrase() {
		return getSshOptions().getPassphrase();
	}

	public String getSshPrivateKeyPath() {
		return getSshOptions().getPrivateKeyPath();
	}

	/**
	 * @return whether the SSH private key is protected by a passphrase
	 */
	public boolean isUseSshPrivateKeyPassword() {
		return getSshOptions().isPrivateKeyUsePassword();
	}

	public boolean supportsSsh() {
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		// Only objects of exactly the same runtime class can be equal, so a subclass instance
		// never equals one of another class.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		CollectionNames other = (CollectionNames) obj;
		// Identity is the id alone, which matches hashCode. Two configurations with the same id
		// but different settings are equal, and isSameAs is the settings comparison.
		return getId() != null ? getId().equals(other.getId()) : other.getId() == null;
	}

	@Override
	public int hashCode() {
		return getId() != null ? getId().hashCode() : 0;
	}

	public boolean isSameAs(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof CollectionNames) {
			CollectionNames other = (CollectionNames) obj;
			// Unlike equals, this compares settings field by field, using the store-backed getters
			// for user name, password and last access time.
			return this.group == other.group && this.passwordSaved == other.passwordSaved && this.port == other.port && //
					Objects.equals(getId(), other.getId()) && //
					Objects.equals(getParentId(), other.getParentId()) && //
					Objects.equals(name, other.name) && //
					Objects.equals(getUsername(), other.getUsername()) && //
					Objects.equals(getSavedPassword(), other.getSavedPassword()) && //
					Objects.equals(getLastAccessed(), other.getLastAccessed()) && //
					Objects.equals(getSshOptions(), other.getSshOptions()) && //
					this.proxyType == other.proxyType && //
					this.proxyMode == other.proxyMode && //
					Objects.equals(host, other.host) && //
					Objects.equals(getProperties(), other.getProperties()) && //
					Objects.equals(this.servers, other.servers);
		}

		return false;
	}

	/**
	 * Creates the typed configuration for this connection.
	 */
	public abstract Connection2 createTypedConfig() throws ReplicaConnectException;

	public void markDetached() {
		// One-way switch; nothing shown resets detached.
		detached = true;
	}

	/**
	 * Collect all connections for provided parent group connection.
	 *
	 */
	public static List collectChildConnections(CollectionNames group, List connections) {

		// Breadth-first walk from the group. Child folders are queued and searched in turn, while
		// only non-folder connections are collected, so neither the group itself nor any nested
		// folder appears in the result. Each queued folder scans the whole list once.
		List collected = new ArrayList<>();

		Queue queue = new ArrayDeque<>();
		queue.add(group);

		while (!queue.isEmpty()) {
			CollectionNames current = (CollectionNames) queue.poll();

			for (CollectionNames candidate : (List<CollectionNames>) connections) {

				if (Objects.equals(current.getId(), candidate.getParentId())) {
					if (candidate.isGroup()) {
						queue.add(candidate);
						continue;
					}

					collected.add(candidate);
				}
			}
		}

		return collected;
	}

	/**
	 * @param connections to use
	 * @return path of all parents starting from the root group
	 *
	 * @throws IllegalStateException if detect a cycle, or item reference is set which is missing in provided list
	 */
	public List buildPathFromCollection(Collection connections) throws IllegalStateException {
		Map<UUID, CollectionNames> index = (Map<UUID, CollectionNames>) //
				connections.stream().collect(Collectors.toMap(t3.items.ItemMapper::getId, Function.identity()));

		return getGroupPath(index::get);
	}

	/**
	 * @param lookup used to resolve parent objects by their ids
	 * @return path of all parents starting from the root group
	 *
	 * @throws IllegalStateException if detect a cycle
	 */
	public List getGroupPath(Function lookup) throws IllegalStateException {
		List path = new ArrayList<>();

		CollectionNames current = this;
		while (current != null) {
			// contains uses equals, which compares ids, so reaching an item already in the path is
			// reported as a cycle.
			if (path.contains(current)) {
				Logger.error("Detected group path cycle"); //$NON-NLS-1$
				throw new IllegalStateException("Detected group path cycle"); //$NON-NLS-1$
			}

			// Inserting at the front puts the root first and this item last; for example, Root
			// holding Sub holding this gives [Root, Sub, this].
			path.add(0, current);

			if (current.getParentId() == null) {
				break;
			}

			CollectionNames prev = current;
			CollectionNames parentConnection = (CollectionNames) lookup.apply(current.getParentId());
			// A lookup that returns null leaves current unchanged, and the identity check below
			// reports that as a missing parent.
			if (parentConnection != null) {
				current = parentConnection;
			}

			if (prev == current) {
				throw new IllegalStateException("Missing connection parent group"); //$NON-NLS-1$
			}
		}

		return path;
	}

	/**
	 * @param connections to use to determine if a given item is folder or not
	 * @param item to find parent hierarchy for
	 * @return path of all parents starting from the root group
	 *
	 * @throws IllegalStateException if detect a cycle, or item reference is set which is missing in provided list
	 */
	public static List getPathFromItems(t3.model.ItemRecord item,
			Collection connections) throws IllegalStateException {
		Map<String, t3.model.ItemRecord> index = (Map<String, t3.model.ItemRecord>) //
				connections.stream().collect(Collectors.toMap((t3.model.ItemRecord x) -> x.getItem().getKey(), Function.identity()));

		return getPath(item, index::get);
	}

	/**
	 * @param lookup used to resolve parent objects by their ids
	 * @param item to find parent hierarchy for
	 * @return path of all parents starting from the root group
	 *
	 * @throws IllegalStateException if detect a cycle
	 */
	public static List getPath(t3.model.ItemRecord item, Function lookup) throws IllegalStateException {
		List path = new ArrayList<>();

		t3.model.ItemRecord current = item;
		while (current != null) {
			// Same cycle and missing-parent rules as getGroupPath, but over ItemRecord entries and
			// their items' group ids.
			if (path.contains(current)) {
				Logger.error("Detected group path cycle"); //$NON-NLS-1$
				throw new IllegalStateException("Detected group path cycle"); //$NON-NLS-1$
			}
			path.add(0, current);

			// An item with no group id is the root and ends the walk.
			if (current.getItem().getGroupId() == null) {
				break;
			}

			t3.model.ItemRecord prev = current;
			t3.model.ItemRecord parentConnection = (t3.model.ItemRecord) lookup.apply(current.getItem().getGroupId());
			if (parentConnection != null) {
				current = parentConnection;
			}

			if (prev == current) {
				throw new IllegalStateException("Missing connection parent group"); //$NON-NLS-1$
			}
		}

		return path;
	}

	/**
	 * @param connections are used to determine if a given item is folder or not
	 * @return fully extended group item name
	 *
	 * @throws IllegalStateException if detect a cycle
	 */
	public String getPathName(Function connections) throws IllegalStateException {
		// Joins the path names with " / " and appends a trailing marker when isValid fails; for
		// example, Root, Sub and an invalid Db give "Root / Sub / Db" plus the marker.
		return ((List<CollectionNames>) getGroupPath(connections)).stream().map(CollectionNames::getName).collect(Collectors.joining(" / ")) //$NON-NLS-1$
				+ (isValid() ? "" : " \u26a0"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param connections are used to determine connection name with the path
	 * @return fully extended connection item name
	 *
	 * @throws IllegalStateException if detect a cycle
	 */
	public String getPathNameFromList(List connections) throws IllegalStateException {
		return ((List<CollectionNames>) buildPathFromCollection(connections)).stream().map(CollectionNames::getName).collect(Collectors.joining(" / ")) //$NON-NLS-1$
				+ (isValid() ? "" : " \u26a0"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Convert all private information from old to new KeyStore
	 */
	public void convertPasswords(t3.utils.crypto.KeyStoreManager oldStore,
			t3.utils.crypto.KeyStoreManager newStore) {
		// The effective password, possibly taken from the store, is re-encoded from the old key
		// store to the new one and kept in the field.
		setSavedPassword(t3.utils.crypto.passwords.PasswordCodec.convert(this.getSavedPassword(), oldStore, newStore));
		app.utils.ssh.SshConfig sshOptions = getSshOptions();
		if (sshOptions != null) {
			sshOptions.convertPasswords(oldStore, newStore);
		}
	}

	/**
	 * Clear the main and SSH passwords.
	 */
	public void clearPasswords() {
		// Only the field is replaced; a password in the credential store still shows through
		// getSavedPassword while attached.
		setSavedPassword(new t3.utils.crypto.passwords.Credentials2());

		app.utils.ssh.SshConfig sshOptions = getSshOptions();
		if (sshOptions != null) {
			sshOptions.clearPasswords();
		}
	}

	/**
	 * Clear the user name and the SSH user name.
	 */
	public void clearUsernames() {
		setUsername(""); //$NON-NLS-1$
		setSshUsername(""); //$NON-NLS-1$
	}

	/**
	 * Clear all passwords. Stored passwords already available in a secure store will be kept unchanged.
	 */
	public void clearPasswordsAll() {
		// Storing first keeps the current passwords in the credential store; only the fields are
		// cleared afterwards.
		storePasswords();
		clearPasswords();
	}

	/**
	 * Clear all credentials. Stored passwords already available in a secure store will be kept unchanged.
	 */
	public void clearAllCredentials() {
		// Same order for user names: they are saved to the store before the fields are blanked,
		// then the passwords follow.
		storeUsernames();
		clearUsernames();
		clearPasswordsAll();
	}

	@Override
	public Instant getLastAccessedTime() {
		return this.lastAccessed;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * get last accessed time from preferences.
	 *
	 */
	public Instant getLastAccessed() {
		// Reads the persisted value for this key, not the lastAccessed field.
		return loadLastAccessed(getKey());
	}

	/**
	 * get last accessed time from preferences.
	 *
	 * @param id to load last accessed time for.
	 */
	public static Instant loadLastAccessed(String id) {
		if (id == null) {
			return null;
		}

		String data = ConnectionPropertyStore.INSTANCE.getProperty(id, "lastAccessed"); //$NON-NLS-1$
		// Instant.parse throws DateTimeParseException if the stored text is malformed.
		return data == null ? null : Instant.parse(data);
	}

	/**
	 * Returns a text stating how long ago the connection was last accessed.
	 *
	 */
	public String getLastAccessedAgo() {
		return formatAge(getLastAccessed());
	}

	/**
	 * Constructs string representation for instant time.
	 *
	 * @param time near instant or in the past.
	 * @return formatted age
	 */
	public static String formatAge(Instant time) {
		if (time == null) {
			return ""; //$NON-NLS-1$
		}

		// abs makes a time slightly in the future read like one in the past.
		Duration duration = Duration.between(time, Instant.now()).abs();

		if (duration.toMinutes() < 1) {
			return "moments ago"; //$NON-NLS-1$
		}

		if (duration.toMinutes() < 60) {
			return app.utils.TextUtils.pluralize(duration.toMinutes(), "minute") + " ago"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (duration.toHours() < 24) {
			return app.utils.TextUtils.pluralize(duration.toHours(), "hour") + " ago"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		// For example, 90 minutes gives the one-hour text, 10 days gives "last week", 15 days
		// gives 15 / 7 = 2, so "2 weeks ago", and 21 days or more falls through to a formatted
		// date.
		long days = duration.toDays();

		if (days < 7) {
			return app.utils.TextUtils.pluralize(days, "day") + " ago"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (days < 14) {
			return "last week"; //$NON-NLS-1$
		}

		if (days < 21) {
			return days / 7 + " weeks ago"; //$NON-NLS-1$
		}

		return t3.utils.dates.DateFormatter.format(time); // could be month or more ago
	}

	public boolean isModified() {
		return modified;
	}

	public void clearModified() {
		modified = false;
	}

	/**
	 * Opens the credentials dialog; the consumers receive the entered values unless it is cancelled.
	 *
	 * @return {@code true} if the dialog was cancelled
	 */
	public static boolean promptCredentials(Shell shell, String header, String messageFormat, final CollectionNames conn, final Consumer<char[]> setPwdConsumer, final Consumer<String> setUserConsumer, t3.utils.gui.dialogs.AuthType authType) {
		// Starts as cancelled so the result stays cancelled unless the dialog reports otherwise;
		// the AtomicBoolean lets the lambda write the result.
		AtomicBoolean cancelled = new AtomicBoolean(true);
		// syncExec runs the dialog on the display thread and waits for it, so the flag is final
		// when read below.
		shell.getDisplay().syncExec(() -> {
			t3.utils.gui.dialogs.CredentialsDialog dialog = new t3.utils.gui.dialogs.CredentialsDialog(shell, header, messageFormat, conn, authType);
			try {
		        // An open result of 1 counts as cancel; any other result hands the entered
		        // password and user name to the consumers.
		        cancelled.set(1 == dialog.open());
		        if (!cancelled.get()) {
		            setPwdConsumer.accept(dialog.getPassword());
		            setUserConsumer.accept(dialog.getUsername());
		        }
			} finally {
				// The dialog's password is cleared in finally, after the consumers have taken it,
				// even if a consumer throws.
				dialog.clearPassword();
			}
		});

		return cancelled.get();
	}

	public static boolean promptSshAuthentication(final CollectionNames conn, Shell shell) {
		// Both flags are read before the tunnel check, so the password and passphrase getters run
		// even when no tunnel is used.
		final boolean needPassword = !conn.getSshPassword().isSet();
		final boolean needPassphrase = !conn.getSshPassphrase().isSet();

		if (!conn.isUseSSH()) {
			return false;
		}

		switch (conn.getSshAuthMode()) {
			case PASSWORD:
				// Prompts when no SSH password is set or the SSH user name is empty; the entered
				// password is applied with remember set to false.
				if (needPassword || Strings.isNullOrEmpty(conn.getSshUsername())) {
			        String message = String.format("Please provide the authentication details for the SSH tunnel." + //
			        		"%nThey will be used to connect to:%n" + //
                            "%nSSH Server: %s%n", //
                            conn.getSshHost());
			        return promptCredentials(shell, "Authentication: SSH Tunnel", message, conn, //$NON-NLS-1$
			        		(Consumer<char[]>) pwd -> conn.setSshPassword(pwd, false),
			        		(Consumer<String>) conn::setSshUsername,
			        		t3.utils.gui.dialogs.AuthType.SSH_USER_AND_PASSWORD);
				}
				break;
			case PRIVATE_KEY:
				// Prompts only for a passphrase-protected key that has a path set and no
				// passphrase yet.
				if (conn.isUseSshPrivateKeyPassword() && (needPassphrase && !Strings.isNullOrEmpty(conn.getSshPrivateKeyPath()))) {
			        String message = String.format("Please provide the passphrase for the SSH private key:%n" + //$NON-NLS-1$
			        		"%nPrivate Key: %s%n" + //$NON-NLS-1$
                            "%nIt will be used to connect to:%n" + //$NON-NLS-1$
                            "SSH Server: %s%n", //$NON-NLS-1$
                            conn.getSshPrivateKeyPath(), //
                            conn.getSshHost());
			        return promptCredentials(shell, "Authentication: SSH Tunnel", message, conn, //$NON-NLS-1$
			        		(Consumer<char[]>) pwd -> conn.setSshPassphrase(pwd, false),
			        		(Consumer<String>) conn::setSshUsername,
			        		t3.utils.gui.dialogs.AuthType.SSH_PRIVATE_KEY);
				}
				break;
			default:
				break;
		}
		// false means no prompt was needed; a prompt returns its own cancel result above.
		return false;
	}

	@Override
	public boolean isFolder() {
		return this.isGroup();
	}

	@Override
	public String getParentKey() {
		// Folders are identified by the string form of their UUID.
		return getParentId() == null ? null : getParentId().toString();
	}

	@Override
	public String toXmlString() {
		return app.utils.XmlSerializer.newXmlStream().toXML(this);
	}

	/**
	 * reconstruct {@link CollectionNames} from provided XML string
	 *
	 * @param xml   serialized configuration, also kept as its notes
	 * @param group if not {@code null}, its id becomes the parent id
	 *
	 * @return the reconstructed configuration
	 */
	public static CollectionNames fromXml(String xml, t3.items.ItemEntry group) {
		CollectionNames result = (CollectionNames) app.utils.XmlSerializer.newXmlStream().fromXML(xml);
		// The XML itself becomes the notes, which reloadFromStore later parses again.
		result.setNotes(xml);

		if (group != null) {
			// UUID.fromString throws IllegalArgumentException if the group id is not UUID text.
			result.setParentId(UUID.fromString(group.getGroupId()));
		}

		return result;
	}

	@Override
	public t3.items.ItemMapper duplicate() {
		// copy calls the superclass's duplicate directly, so this override does not recurse, and
		// the result also carries over the properties.
		return copy();
	}
}
