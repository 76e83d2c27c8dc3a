package t3.common.lic2;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * An X.509 certificate that the account service issued, such as a usage token or one link of its
 * certificate chain.
 */
public class Certificate3T {

	private final X509Certificate certificate;

	public Certificate3T(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public static Certificate3T fromBase64Encoded(String encoded) throws GeneralSecurityException {
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		return new Certificate3T((X509Certificate) factory.generateCertificate(
				new ByteArrayInputStream(Base64.getDecoder().decode(encoded))));
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public String encodeBase64() throws GeneralSecurityException {
		return Base64.getEncoder().encodeToString(certificate.getEncoded());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Certificate3T other && certificate.equals(other.certificate);
	}

	@Override
	public int hashCode() {
		return certificate.hashCode();
	}
}
