package t3.common.license;

import java.time.LocalDate;

/**
 * A licence that also has an expiry date and can be switched off.
 */
public interface License extends LicenseInfo {

	LocalDate getExpiryDate();

	boolean isEnabled();
}
