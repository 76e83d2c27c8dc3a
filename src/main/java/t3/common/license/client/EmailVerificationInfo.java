package t3.common.license.client;

import t3.common.license.account.VerificationStatus;

/**
 * The account service's answer on email verification: the status and how long to wait before
 * asking again.
 */
public class EmailVerificationInfo {

	private final VerificationStatus status;
	private final int pollingDelayMillis;

	public EmailVerificationInfo(VerificationStatus status, int pollingDelayMillis) {
		this.status = status;
		this.pollingDelayMillis = pollingDelayMillis;
	}

	public VerificationStatus getStatus() {
		return status;
	}

	public int getPollingDelayMillis() {
		return pollingDelayMillis;
	}
}
