package t3.common.license;

import app.utils.AppInfo;

/**
 * Gives the account service client the licence state to report: the trial state and the licence in
 * force.
 */
public class PreferenceContentProvider {

	private final LicenseChecker licenseState = new LicenseChecker();

	public LicenseChecker getLicenseState() {
		return licenseState;
	}

	public LicenseInfo getActiveLicense() {
		return AppInfo.getLicense();
	}
}
