package t3.common.license;

/**
 * What an account holds when it has no licence in force, for instance once its licence ended or
 * was found tampered with.
 */
public abstract class AccountLicense implements LicenseInfo {

	private final boolean tampered;

	protected AccountLicense(boolean tampered) {
		this.tampered = tampered;
	}

	public boolean isTampered() {
		return tampered;
	}

	@Override
	public LicenseStatus getStatus() {
		return LicenseStatus.invalid(tampered ? "The licence was tampered with." : "No licence.");
	}

	@Override
	public Object accept(LicenseVisitor visitor) {
		return visitor.visit(this);
	}
}
