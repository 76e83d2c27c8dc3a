package t3.common.cloud.account;

/**
 * Whether the email address of an account has been verified.
 */
public enum EmailStatus {
	VERIFIED, UNVERIFIED
}
