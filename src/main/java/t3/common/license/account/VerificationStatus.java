package t3.common.license.account;

/**
 * Whether the account service has verified the email address of the signed-in account.
 */
public enum VerificationStatus {
	VERIFIED, UNVERIFIED
}
