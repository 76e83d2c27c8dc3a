/*
 * Holds the outcome of one connectivity check: success carries no error or certificates, while
 * failure keeps the thrown error and the certificate chain fetched afterwards. Instances come only
 * from the two factory methods.
 */
package t3.common.connectivity;

import java.security.cert.Certificate;

class ConnectionResult {
	private final boolean successful;
	private final Throwable error;
	private final Certificate[] certificates;

	private ConnectionResult(final boolean successful, final Throwable error, final Certificate[] certificates) {
		this.successful = successful;
		this.error = error;
		this.certificates = certificates;
	}

	static ConnectionResult success() {
		return new ConnectionResult(true, null, null);
	}

	static ConnectionResult failure(final Throwable error, final Certificate[] certificates) {
		return new ConnectionResult(false, error, certificates);
	}

	public boolean isSuccessful() {
		return successful;
	}

	public Throwable getError() {
		return error;
	}

	public Certificate[] getCertificates() {
		return certificates;
	}
}
