package app.utils.ssh;

import app.utils.text.UserStringProvider;

/**
 * How the SSH tunnel signs in: with a password or with a private key. The lowercase key is what
 * connection strings and saved connections hold.
 */
public enum SshAuthMode implements UserStringProvider {
	PASSWORD("password", "Password"),
	PRIVATE_KEY("privatekey", "Private Key");

	private final String key;
	private final String displayName;

	SshAuthMode(String key, String displayName) {
		this.key = key;
		this.displayName = displayName;
	}

	/**
	 * Case-insensitive lookup by key or constant name; anything else gives PASSWORD.
	 */
	public static SshAuthMode fromString(String value) {
		for (SshAuthMode mode : values()) {
			if (mode.key.equalsIgnoreCase(value) || mode.name().equalsIgnoreCase(value)) {
				return mode;
			}
		}
		return PASSWORD;
	}

	@Override
	public String getUserString() {
		return displayName;
	}

	@Override
	public String toString() {
		return key;
	}
}
