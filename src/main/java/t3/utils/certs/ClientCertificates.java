package t3.utils.certs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.math3.util.Pair;

/**
 * Reads a PEM client certificate file, certificates and (possibly passphrase-protected PKCS#8)
 * private keys, and writes them back as plain PEM text.
 */
public class ClientCertificates {

    private static final Pattern PEM_BLOCK = Pattern.compile(
            "-----BEGIN ([A-Z0-9 ]+)-----\\s*(.*?)\\s*-----END \\1-----", Pattern.DOTALL);

    /**
     * The file's certificates (X509Certificate) and its private keys as unencrypted PKCS#8 bytes.
     * An encrypted key is decrypted with the password; one that cannot be read throws.
     */
    public static Pair<List<X509Certificate>, List<byte[]>> loadCertificateParts(String path, char[] password)
            throws CertificateException, IOException {
        String text = Files.readString(Path.of(path));
        List<X509Certificate> certificates = new ArrayList<>();
        List<byte[]> keys = new ArrayList<>();
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        Matcher matcher = PEM_BLOCK.matcher(text);
        while (matcher.find()) {
            String type = matcher.group(1);
            byte[] der = Base64.getMimeDecoder().decode(matcher.group(2));
            switch (type) {
                case "CERTIFICATE" -> certificates.add((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der)));
                case "PRIVATE KEY" -> keys.add(der);
                case "ENCRYPTED PRIVATE KEY" -> keys.add(decrypt(der, password));
                default -> throw new CertificateException("Unsupported PEM block: " + type);
            }
        }
        return new Pair<>(certificates, keys);
    }

    private static byte[] decrypt(byte[] der, char[] password) throws CertificateException {
        try {
            EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(info.getAlgName());
            Cipher cipher = Cipher.getInstance(info.getAlgName());
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new PBEKeySpec(password)), info.getAlgParameters());
            return info.getKeySpec(cipher).getEncoded();
        } catch (GeneralSecurityException | IOException e) {
            throw new CertificateException("Cannot decrypt the private key", e);
        }
    }

    /**
     * PEM text of the certificates followed by the unencrypted private keys.
     */
    public static String joinPem(List<X509Certificate> certificates, List<byte[]> keys) throws CertificateException {
        StringBuilder pem = new StringBuilder();
        for (X509Certificate certificate : certificates) {
            appendBlock(pem, "CERTIFICATE", certificate.getEncoded());
        }
        for (byte[] key : keys) {
            appendBlock(pem, "PRIVATE KEY", key);
        }
        return pem.toString();
    }

    private static void appendBlock(StringBuilder pem, String type, byte[] der) {
        pem.append("-----BEGIN ").append(type).append("-----\n")
                .append(Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der))
                .append("\n-----END ").append(type).append("-----\n");
    }
}
