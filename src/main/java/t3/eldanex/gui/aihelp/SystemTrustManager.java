/*
 * Delegates client and server certificate checks to the JVM's default X509 trust manager. Each
 * check builds a fresh TrustManagerFactory and uses its first X509TrustManager.
 */
package t3.eldanex.gui.aihelp;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Validates certificates against the platform's default trust store.
 */
class SystemTrustManager implements X509TrustManager {
    final AiHelpComposite composite;

    SystemTrustManager(AiHelpComposite composite) {
        this.composite = composite;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Each call looks up the default manager again; nothing is cached between checks.
        defaultTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Always returns an empty array, not the issuers of the default manager.
        return new X509Certificate[0];
    }

    /**
     * Lookup failures are reported as CertificateException, so callers of the check methods only
     * deal with that exception type.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the JVM's default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager among the factory's managers is returned.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // Reached when the factory offers no X509 manager; the check then fails as untrusted.
        throw new CertificateException("No default X509TrustManager available");
    }
}
