package t3.common.license;

import java.time.LocalDate;

/**
 * A licence that also has an expiry date and can be switched off, hidden or marked as beta.
 */
public interface License extends LicenseInfo {

	LocalDate getExpiryDate();

	boolean isEnabled();

	boolean isHidden();

	boolean isBeta();
}
