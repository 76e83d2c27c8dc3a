package t3.utils.security.store;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.SystemUtils;

/**
 * The certificate authorities that the application trusts for its own HTTPS requests.
 */
public enum TrustStore {
    /** The operating system's trusted authorities, falling back to those of the Java runtime. */
    SYSTEM;

    private static final List<Path> LINUX_BUNDLES = List.of(
            Path.of("/etc/ssl/certs/ca-certificates.crt"),
            Path.of("/etc/pki/tls/certs/ca-bundle.crt"),
            Path.of("/etc/ssl/cert.pem"));

    public List<Certificate> getCertificates() throws TrustStoreException {
        try {
            if (SystemUtils.IS_OS_WINDOWS || SystemUtils.IS_OS_MAC) {
                KeyStore ks = KeyStore.getInstance(SystemUtils.IS_OS_WINDOWS ? "Windows-ROOT" : "KeychainStore");
                ks.load(null, null);
                List<Certificate> certs = new ArrayList<>();
                for (String alias : java.util.Collections.list(ks.aliases())) {
                    Certificate cert = ks.getCertificate(alias);
                    if (cert != null) {
                        certs.add(cert);
                    }
                }
                return certs;
            }
            for (Path bundle : LINUX_BUNDLES) {
                if (Files.isReadable(bundle)) {
                    try (InputStream in = Files.newInputStream(bundle)) {
                        return new ArrayList<>(CertificateFactory.getInstance("X.509").generateCertificates(in));
                    }
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            List<Certificate> certs = new ArrayList<>();
            for (var tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    for (X509Certificate cert : ((X509TrustManager) tm).getAcceptedIssuers()) {
                        certs.add(cert);
                    }
                }
            }
            return certs;
        } catch (Exception e) {
            throw new TrustStoreException("Cannot read the " + name() + " trust store", e);
        }
    }
}
