package t3.common.license.account;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.uuid.AppSettings;
import t3.common.auth.AuthManager;
import t3.common.cloud.account.Account;
import t3.common.cloud.account.AccountManager;
import t3.common.cloud.account.EmailStatus;

/**
 * Whether team sharing may be used: the edition must have the feature, the setting must be on and an
 * account must be signed in; joining or sharing also needs its email address verified.
 */
public class SharingPolicy {

	private static final SharingPolicy INSTANCE = new SharingPolicy();

	private static volatile LicenseInfo loaded = INSTANCE.getLicenseInfo();

	private final AuthManager authManager = new AuthManager();

	private SharingPolicy() {
	}

	public static SharingPolicy getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the sharing state of the signed-in account anew.
	 */
	public LicenseInfo getLicenseInfo() {
		boolean enabled = AppInfo.hasFeature(EditionFeature.TEAM_SHARING)
				&& AppSettings.getInstance().isEnableTeamSharing()
				&& authManager.isLoggedIn();
		Account account = AccountManager.getInstance().getAccount();
		VerificationStatus status = account != null && account.getEmailStatus() == EmailStatus.VERIFIED
				? VerificationStatus.VERIFIED : VerificationStatus.UNVERIFIED;
		return new LicenseInfo(enabled, status);
	}

	/**
	 * Reads the state that isAllowed answers from.
	 */
	public static void load() {
		loaded = INSTANCE.getLicenseInfo();
	}

	public static boolean isAllowed() {
		return loaded.isSharingEnabled();
	}

	public static boolean isEnabled() {
		return INSTANCE.getLicenseInfo().isSharingEnabled();
	}

	public static boolean isEmailVerified() {
		return INSTANCE.getLicenseInfo().getVerificationStatus() == VerificationStatus.VERIFIED;
	}
}
