package t3.common.license.managed;

import java.time.LocalDate;

import app.utils.LicenseType;

/**
 * A licence deployed by an organisation's administrator, which also names the licensee's company
 * and holds a usage token. Only a licence verifier makes one; this build has none.
 */
public abstract class ProLicense extends t3.common.license.pro.ProLicense {

	private final String licenseeCompany;
	private final UsageToken usageToken;
	private final boolean subscription;

	protected ProLicense(String licenseId, String licenseeName, String licenseeCompany, LicenseType edition, String seat,
			LocalDate expiryDate, UsageToken usageToken, boolean subscription) {
		super(licenseId, licenseeName, edition, seat, expiryDate, false, false, false);
		this.licenseeCompany = licenseeCompany;
		this.usageToken = usageToken;
		this.subscription = subscription;
	}

	/**
	 * A subscription expires on its date; otherwise the licence covers all updates until then.
	 */
	public boolean isSubscription() {
		return subscription;
	}

	public String getLicenseeCompany() {
		return licenseeCompany;
	}

	public UsageToken getUsageToken() {
		return usageToken;
	}
}
