package t3.common.lic2;

import java.security.GeneralSecurityException;
import java.security.KeyPair;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;

/**
 * Builds the certificate signing request that asks the account service for a usage token; the
 * request is signed with the installation's own key pair.
 */
public class CertificateRequestBuilder {

	private KeyPair keyPair;

	public CertificateRequestBuilder keyPair(KeyPair keyPair) {
		this.keyPair = keyPair;
		return this;
	}

	public CertificateRequest3T build() throws GeneralSecurityException {
		if (keyPair == null)
			throw new IllegalStateException("No key pair set");
		return new CertificateRequest3T(new PKCS10CertificationRequest("SHA256withECDSA",
				new X500Principal("CN=instance"), keyPair.getPublic(), null, keyPair.getPrivate()));
	}
}
