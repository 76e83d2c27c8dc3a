/*
 * Describes the free edition as a LicenseInfo. Its only edition is LicenseType.FREE, and its
 * status is valid while AuthManager reports account details, otherwise no-account. It takes part
 * in LicenseVisitor double dispatch by passing itself to the visitor.
 */
package t3.common.edition;

import java.util.EnumSet;

import t3.common.auth.AuthManager;
import t3.common.license.LicenseInfo;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import app.utils.LicenseType;

public class FreeEdition implements LicenseInfo {

	private final FreeEditionProvider provider;
	private final AuthManager accountManager = new AuthManager();

	public FreeEdition(FreeEditionProvider provider) {
		this.provider = provider;
	}

	@Override
	public Object accept(LicenseVisitor visitor) {
		return visitor.visit(this);
	}

	@Override
	public EnumSet getEditions() {
		return EnumSet.of(LicenseType.FREE);
	}

	@Override
	public LicenseStatus getStatus() {
		// Account details are checked afresh on each call, so the status follows sign-in changes
		// without recreating the edition.
		if (accountManager.getAccountDetails() == null)
			return LicenseStatus.noAccount();

		return LicenseStatus.valid("Quillbase Free License.");
	}

	@Override
	public String toString() {
		return "free";
	}

	@Override
	public String getName() {
		return "FREE_LICENSE";
	}

	@Override
	public String getDisplayName() {
		return "Quillbase Free";
	}

	@Override
	public String getDisplayInfoString() {
		return getDisplayName();
	}

	@Override
	public String toCrashReportEditionFieldText() {
		return toString();
	}
}
