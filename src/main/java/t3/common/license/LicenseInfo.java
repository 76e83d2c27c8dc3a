package t3.common.license;

import java.util.EnumSet;

import app.utils.LicenseType;

/**
 * A licence or edition in force: its editions, status and display names. The checks below derive
 * from the editions and the status, so a licence kind only overrides what differs.
 */
public interface LicenseInfo {

	Object accept(LicenseVisitor visitor);

	EnumSet getEditions();

	LicenseStatus getStatus();

	String getName();

	String getDisplayName();

	String getDisplayInfoString();

	String toCrashReportEditionFieldText();

	/**
	 * The most valuable edition this licence grants, or FREE when it grants none.
	 */
	default LicenseType getEdition() {
		return (LicenseType) LicenseType.getMostValuableOf(getEditions()).orElse(LicenseType.FREE);
	}

	default LicenseType getType() {
		return getEdition();
	}

	default LicenseType getProductInfo() {
		return getEdition();
	}

	default boolean isValid() {
		return getStatus().isValid();
	}

	default boolean isActive() {
		return getStatus().isActive();
	}

	default boolean isTrial() {
		return false;
	}

	default boolean isEvaluation() {
		return false;
	}

	default boolean isFree() {
		return getEdition() == LicenseType.FREE;
	}

	/**
	 * Limited while only free features are available.
	 */
	default boolean isLimited() {
		return isFree() || !isValid();
	}

	default boolean isUnlicensed() {
		return getEditions().isEmpty() || !isValid();
	}

	default boolean isPro() {
		return isValid() && getEditions().contains(LicenseType.PRO);
	}

	default boolean isEnterprise() {
		return isValid() && getEditions().contains(LicenseType.ENTERPRISE);
	}

	default boolean hasEnterpriseFeatures() {
		return isEnterprise();
	}

	/**
	 * Only a licence granted for non-commercial use answers true.
	 */
	default boolean isNonCommercial() {
		return false;
	}

	/**
	 * A paid licence for commercial use: neither free, a trial nor non-commercial.
	 */
	default boolean isCommercial() {
		return isValid() && !isFree() && !isTrial() && !isNonCommercial();
	}

	/**
	 * A licence of the business (Ultimate) edition.
	 */
	default boolean isBusiness() {
		return isEnterprise();
	}

	/**
	 * A running trial may be left for the free edition.
	 */
	default boolean canGoToFree() {
		return isTrial() && isValid();
	}
}
