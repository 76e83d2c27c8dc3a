package t3.common.license;

import java.util.EnumSet;

import app.utils.EditionFeature;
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

	/**
	 * True when the licence grants no edition at all.
	 */
	default boolean isNone() {
		return getEditions().isEmpty();
	}

	/**
	 * True when a licence beyond the free edition is present.
	 */
	default boolean hasLicense() {
		return !isNone() && !isFree();
	}

	default boolean isValid() {
		return getStatus().isValid();
	}

	default boolean isActive() {
		return getStatus().isValid();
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

	/**
	 * Restricted while saved queries and history are not available.
	 */
	default boolean isRestricted() {
		return !isValid() || !getEdition().hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY);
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
	 * A running trial may be left for the free edition.
	 */
	default boolean canGoToFree() {
		return isTrial() && isValid();
	}
}
