package t3.common.lic2;

import java.util.Base64;

import org.bouncycastle.jce.PKCS10CertificationRequest;

/**
 * A PKCS#10 certificate signing request for this installation's key pair.
 */
public class CertificateRequest3T {

	private final PKCS10CertificationRequest request;

	CertificateRequest3T(PKCS10CertificationRequest request) {
		this.request = request;
	}

	public String encodeBase64() {
		return Base64.getEncoder().encodeToString(request.getEncoded());
	}
}
