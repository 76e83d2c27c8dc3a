package app.utils.ssh;

import java.util.Objects;

import com.google.common.base.Strings;

import app.utils.connman.ConnectionCredentialStore;
import t3.utils.connman.errors.ConnectOptions;
import t3.utils.crypto.KeyStoreManager;
import t3.utils.crypto.passwords.Credentials2;
import t3.utils.crypto.passwords.PasswordCodec;

/**
 * The SSH tunnel settings of one connection: address, user, authentication mode and the encrypted
 * password or key passphrase. Bound to its connection's key, the user name is looked up in the
 * credential store like the connection's own.
 */
public class SshConfig implements SshSettings {

	static final int DEFAULT_PORT = 22;

	boolean enabled;
	ConnectOptions server = new ConnectOptions("", DEFAULT_PORT);
	SshAuthMode mode = SshAuthMode.PASSWORD;
	String username = "";
	Credentials2 userPassword = new Credentials2();
	String privateKeyPath = "";
	boolean privateKeyUsePassword = true;
	Credentials2 passphrase = new Credentials2();
	boolean savePasswords;
	private Object connectionKey;

	public SshConfig() {
	}

	public SshConfig(SshSettings source) {
		if (source == null) {
			return;
		}
		this.enabled = source.isTunnelEnabled();
		this.server = new ConnectOptions(source.getHost(), source.getPort());
		this.mode = source.getAuthMode();
		this.username = source.getUsername();
		this.userPassword = source.getPassword();
		this.privateKeyPath = source.getPrivateKeyPath();
		this.privateKeyUsePassword = source.isPrivateKeyUsePassword();
		this.passphrase = source.getPassphrase();
		if (source instanceof SshConfig config) {
			this.savePasswords = config.savePasswords;
			this.connectionKey = config.connectionKey;
		}
	}

	public void setConnectionKey(Object connectionKey) {
		this.connectionKey = connectionKey;
	}

	@Override
	public boolean isTunnelEnabled() {
		return enabled;
	}

	public void setTunnelEnabled(Boolean enabled) {
		this.enabled = Boolean.TRUE.equals(enabled);
	}

	@Override
	public String getDisplayName() {
		return getDescription();
	}

	/** "Tunnel" when the connection goes through SSH, else "None", as usage counts name it. */
	public String getLabel() {
		return enabled ? "Tunnel" : "None";
	}

	public ConnectOptions getAddress() {
		return server;
	}

	public void setAddress(ConnectOptions server) {
		this.server = server;
	}

	@Override
	public String getHost() {
		return server == null ? "" : server.getHost();
	}

	public void setHost(String host) {
		this.server = new ConnectOptions(host, getPort());
	}

	@Override
	public int getPort() {
		return server == null ? DEFAULT_PORT : server.getPort();
	}

	public void setPort(int port) {
		this.server = new ConnectOptions(getHost(), port);
	}

	@Override
	public SshAuthMode getAuthMode() {
		return mode;
	}

	public void setAuthMode(SshAuthMode mode) {
		this.mode = mode;
	}

	/**
	 * The user name from the credential store when this config belongs to a saved connection and
	 * the store has one, otherwise the one held here.
	 */
	@Override
	public String getUsername() {
		if (connectionKey == null) {
			return username;
		}
		String stored = ConnectionCredentialStore.INSTANCE.getSSHUsername(connectionKey);
		return Strings.isNullOrEmpty(stored) ? username : stored;
	}

	public String getRawUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public Credentials2 getPassword() {
		return userPassword;
	}

	public Credentials2 getRawPassword() {
		return userPassword;
	}

	public void setPassword(Credentials2 password) {
		this.userPassword = password;
	}

	public void setPassword(char[] password) {
		setPassword(PasswordCodec.getInstance().encrypt(password));
	}

	public void setSavedPassword(Credentials2 password) {
		this.userPassword = password;
	}

	public void setPasswordSaved(boolean saved) {
		this.savePasswords = saved;
	}

	public boolean hasPassword() {
		return userPassword != null && userPassword.isSet();
	}

	public boolean hasStoredPasswords() {
		return hasPassword() || passphrase != null && passphrase.isSet();
	}

	@Override
	public boolean isPrivateKeyUsePassword() {
		return privateKeyUsePassword;
	}

	public void setPrivateKeyUsePassword(Boolean privateKeyUsePassword) {
		this.privateKeyUsePassword = Boolean.TRUE.equals(privateKeyUsePassword);
	}

	@Override
	public Credentials2 getPassphrase() {
		return passphrase;
	}

	public void setPassphrase(Credentials2 passphrase) {
		this.passphrase = passphrase;
	}

	@Override
	public String getPrivateKeyPath() {
		return privateKeyPath;
	}

	public void setPrivateKeyPath(String privateKeyPath) {
		this.privateKeyPath = privateKeyPath;
	}

	/**
	 * Re-encrypts the password and passphrase from the old key store to the new one.
	 */
	public void convertPasswords(KeyStoreManager oldStore, KeyStoreManager newStore) {
		this.userPassword = PasswordCodec.convert(userPassword, oldStore, newStore);
		this.passphrase = PasswordCodec.convert(passphrase, oldStore, newStore);
	}

	public void clearPasswords() {
		this.userPassword = new Credentials2();
		this.passphrase = new Credentials2();
	}

	/**
	 * Back to a disabled tunnel with no address, user or secrets.
	 */
	public void clear() {
		this.enabled = false;
		this.server = new ConnectOptions("", DEFAULT_PORT);
		this.mode = SshAuthMode.PASSWORD;
		this.username = "";
		this.privateKeyPath = "";
		this.privateKeyUsePassword = true;
		this.savePasswords = false;
		clearPasswords();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SshConfig that)) return false;
		return enabled == that.enabled && privateKeyUsePassword == that.privateKeyUsePassword
				&& Objects.equals(getHost(), that.getHost()) && getPort() == that.getPort()
				&& mode == that.mode && Objects.equals(username, that.username)
				&& Objects.equals(privateKeyPath, that.privateKeyPath);
	}

	@Override
	public int hashCode() {
		return Objects.hash(enabled, getHost(), getPort(), mode, username, privateKeyPath);
	}
}
