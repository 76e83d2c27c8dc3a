package t3.common.license.account;

/**
 * What team sharing needs from the signed-in account: whether sharing is enabled for it and whether
 * its email address is verified.
 */
public class LicenseInfo {

	private final boolean sharingEnabled;
	private final VerificationStatus verificationStatus;

	public LicenseInfo(boolean sharingEnabled, VerificationStatus verificationStatus) {
		this.sharingEnabled = sharingEnabled;
		this.verificationStatus = verificationStatus;
	}

	public boolean isSharingEnabled() {
		return sharingEnabled;
	}

	public VerificationStatus getVerificationStatus() {
		return verificationStatus;
	}
}
