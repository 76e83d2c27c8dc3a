package t3.common.license.managed;

import app.utils.AppInfo;
import t3.common.auth.AccountDetails;
import t3.common.auth.AuthManager;
import t3.common.license.LicenseInfo;

/**
 * The source of the licence in force and of its licensee, and whether an administrator manages
 * licensing on this machine (then the user may not import a licence).
 */
public class ManagedLicenseSource {

	private static final ManagedLicenseSource INSTANCE = new ManagedLicenseSource();

	private final AuthManager accountManager = new AuthManager();

	private ManagedLicenseSource() {
	}

	public static ManagedLicenseSource getInstance() {
		return INSTANCE;
	}

	public LicenseInfo getLicense() {
		return AppInfo.getLicense();
	}

	public LicenseInfo getActiveLicense() {
		return AppInfo.getLicense();
	}

	/**
	 * The licensee of a managed licence, else the name of the signed-in account; empty without either.
	 */
	public String getLicenseeName() {
		if (getLicense() instanceof ProLicense managed)
			return managed.getLicenseeName();
		AccountDetails account = accountManager.getAccountDetails();
		return account != null && account.getName() != null ? account.getName() : "";
	}

	public String getLicenseeCompany() {
		return getLicense() instanceof ProLicense managed && managed.getLicenseeCompany() != null
				? managed.getLicenseeCompany() : "";
	}

	/**
	 * The usage token of the managed licence in force; null while none is.
	 */
	public UsageToken getUsageToken() {
		return getLicense() instanceof ProLicense managed ? managed.getUsageToken() : null;
	}

	/**
	 * Only a managed licence in force means an administrator manages licensing.
	 */
	public boolean isManagedByAdministrator() {
		return getLicense() instanceof ProLicense;
	}
}
