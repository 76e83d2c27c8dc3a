package t3.common.lic2;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * Makes the EC key pair that identifies this installation to the account service, and writes and
 * reads keys and certificates as PEM text.
 */
public class KeyPairUtils {

	private static final String PUBLIC_KEY = "PUBLIC KEY";
	private static final String PRIVATE_KEY = "PRIVATE KEY";
	private static final String CERTIFICATE = "CERTIFICATE";

	private KeyPairUtils() {
	}

	public static KeyPair generateECKeyPair() throws GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(new ECGenParameterSpec("secp256r1"));
		return generator.generateKeyPair();
	}

	public static String printPublicKeyInPEMFormat(PublicKey key) throws IOException {
		return toPem(PUBLIC_KEY, key.getEncoded());
	}

	public static String printPrivateKeyInPEMFormat(PrivateKey key) throws IOException {
		return toPem(PRIVATE_KEY, key.getEncoded());
	}

	public static String printInPemFormat(List certificates) throws IOException {
		StringBuilder pem = new StringBuilder();
		for (X509Certificate certificate : (List<X509Certificate>) certificates) {
			try {
				pem.append(toPem(CERTIFICATE, certificate.getEncoded()));
			} catch (CertificateEncodingException e) {
				throw new IOException(e);
			}
		}
		return pem.toString();
	}

	/**
	 * Reads the public key from PEM text that may hold other objects too.
	 */
	public static PublicKey readPemFormattedPublicKey(String pem) throws IOException, GeneralSecurityException {
		return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(readObject(pem, PUBLIC_KEY)));
	}

	public static PrivateKey readPemFormattedPrivateKey(String pem) throws IOException, GeneralSecurityException {
		return KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(readObject(pem, PRIVATE_KEY)));
	}

	private static String toPem(String type, byte[] content) throws IOException {
		StringWriter out = new StringWriter();
		try (PemWriter writer = new PemWriter(out)) {
			writer.writeObject(new PemObject(type, content));
		}
		return out.toString();
	}

	private static byte[] readObject(String pem, String type) throws IOException {
		try (PemReader reader = new PemReader(new StringReader(pem))) {
			for (PemObject object = reader.readPemObject(); object != null; object = reader.readPemObject()) {
				if (type.equals(object.getType()))
					return object.getContent();
			}
		}
		throw new IOException("No " + type + " in the PEM text");
	}
}
