package t3.common.license;

import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * A time-limited trial of the full product: it runs from its start date until its expiration date.
 * Only the licence server grants one; its stand-in always refuses, so no trial is in force.
 */
public abstract class TrialLicense implements LicenseInfo {

	private final Instant startDate;
	private final LocalDate expirationDate;

	protected TrialLicense(Instant startDate, LocalDate expirationDate) {
		this.startDate = startDate;
		this.expirationDate = expirationDate;
	}

	public Instant getStartDate() {
		return startDate;
	}

	public LocalDate getExpirationDate() {
		return expirationDate;
	}

	/**
	 * The last day of the trial; the same as the expiration date.
	 */
	public LocalDate getEndDate() {
		return expirationDate;
	}

	/**
	 * Whole days until the expiration date; 0 once it has passed.
	 */
	public int getDaysLeft() {
		return (int) Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), expirationDate));
	}

	public boolean hasEnded() {
		return !LocalDate.now().isBefore(expirationDate);
	}

	@Override
	public boolean isTrial() {
		return true;
	}

	@Override
	public LicenseStatus getStatus() {
		return hasEnded() ? LicenseStatus.expired("The trial ended on " + expirationDate + ".")
				: LicenseStatus.valid("Trial until " + expirationDate + ".");
	}
}
