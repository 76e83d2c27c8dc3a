package t3.common.license.evaluation;

import java.time.Instant;
import java.time.LocalDate;

import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.common.license.TrialLicense;

/**
 * The full-product evaluation: an initial, renewed or reactivated trial, which the user may
 * deactivate. Only the licence server grants one; its stand-in always refuses.
 */
public abstract class EvaluationLicense extends TrialLicense {

	/** Length of a trial in days. */
	private static final int TRIAL_DAYS = 14;

	/**
	 * How the trial came to be.
	 */
	public enum Kind {
		INITIAL, RENEWED, REACTIVATED
	}

	private final Kind kind;
	private final boolean extended;
	private final boolean deactivated;

	protected EvaluationLicense(Instant startDate, LocalDate expirationDate, Kind kind, boolean extended,
			boolean deactivated) {
		super(startDate, expirationDate);
		this.kind = kind;
		this.extended = extended;
		this.deactivated = deactivated;
	}

	public static int getTrialDays() {
		return TRIAL_DAYS;
	}

	@Override
	public boolean isEvaluation() {
		return true;
	}

	public boolean isExtended() {
		return extended;
	}

	public boolean isDeactivated() {
		return deactivated;
	}

	public boolean isInitial() {
		return kind == Kind.INITIAL;
	}

	public boolean isRenewed() {
		return kind == Kind.RENEWED;
	}

	public boolean isReactivated() {
		return kind == Kind.REACTIVATED;
	}

	@Override
	public LicenseStatus getStatus() {
		return deactivated ? LicenseStatus.invalid("The trial was deactivated.") : super.getStatus();
	}

	@Override
	public Object accept(LicenseVisitor visitor) {
		return visitor.visit(this);
	}
}
