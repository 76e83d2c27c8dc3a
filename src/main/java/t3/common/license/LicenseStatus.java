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

	/**
	 * Why a licence may not be used, as the activation pages name it; NONE while nothing keeps it
	 * from use.
	 */
	public enum Reason {
		NONE, LICENSE_EXPIRED, USAGE_TOKEN_EXPIRED, DEPRECATED_LICENSE_TYPE, NO_SEAT, DISABLED_BY_USER,
		MACHINE_LIMIT_REACHED, USAGE_DENIED_UNKNOWN_REASON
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

	/**
	 * The text that describes the state, such as the date a trial ends.
	 */
	public String getMessage() {
		return reason;
	}

	public Reason getReason() {
		return switch (type) {
			case VALID, NO_ACCOUNT -> Reason.NONE;
			case EXPIRED -> Reason.LICENSE_EXPIRED;
			case BLOCKED -> Reason.DISABLED_BY_USER;
			case OVER_LIMIT -> Reason.MACHINE_LIMIT_REACHED;
			case SEAT_MISSING -> Reason.NO_SEAT;
			case INVALID -> Reason.USAGE_DENIED_UNKNOWN_REASON;
		};
	}

	public boolean isValid() {
		return type == Type.VALID;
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
