package t3.common.license;

/**
 * The state of a licence (valid, expired, blocked, ...) with the reason shown to the user.
 */
public class LicenseStatus {

	/**
	 * The kinds of licence state.
	 */
	public enum Type {
		VALID, NO_ACCOUNT, EXPIRED, BLOCKED, OVER_LIMIT, SEAT_MISSING, INVALID
	}

	private final Type type;
	private final String reason;

	public LicenseStatus(Type type, String reason) {
		this.type = type;
		this.reason = reason;
	}

	public static LicenseStatus valid(String reason) {
		return new LicenseStatus(Type.VALID, reason);
	}

	public static LicenseStatus noAccount() {
		return new LicenseStatus(Type.NO_ACCOUNT, "No account is signed in.");
	}

	public static LicenseStatus expired(String reason) {
		return new LicenseStatus(Type.EXPIRED, reason);
	}

	public static LicenseStatus invalid(String reason) {
		return new LicenseStatus(Type.INVALID, reason);
	}

	public Type getType() {
		return type;
	}

	public String getReason() {
		return reason;
	}

	public boolean isValid() {
		return type == Type.VALID;
	}

	/**
	 * Active while the licence may be used; same as valid.
	 */
	public boolean isActive() {
		return isValid();
	}

	public boolean isExpired() {
		return type == Type.EXPIRED;
	}

	public boolean isBlocked() {
		return type == Type.BLOCKED;
	}

	public boolean isOverLimit() {
		return type == Type.OVER_LIMIT;
	}

	public boolean isSeatMissing() {
		return type == Type.SEAT_MISSING;
	}

	@Override
	public String toString() {
		return type + (reason != null ? ": " + reason : "");
	}
}
