package t3.utils.ssl;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.pmw.tinylog.Logger;

import t3.utils.security.store.TrustStore;

/**
 * The SSL contexts of the application's own HTTPS requests, trusting the system's certificate authorities.
 */
public final class KeyStores {
    private static final KeyStores INSTANCE = new KeyStores();

    private SSLContext systemContext;

    private KeyStores() {
    }

    public static KeyStores getInstance() {
        return INSTANCE;
    }

    /** An SSL context trusting the system trust store, built once. */
    public synchronized SSLContext loadSystemTrustStore() throws KeyStoreException {
        if (systemContext == null) {
            try {
                List<Certificate> certs = TrustStore.SYSTEM.getCertificates();
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(null, null);
                int i = 0;
                for (Certificate cert : certs) {
                    ks.setCertificateEntry("ca-" + i++, cert);
                }
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(ks);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, tmf.getTrustManagers(), null);
                systemContext = context;
            } catch (Exception e) {
                throw new KeyStoreException("Cannot load the system trust store", e);
            }
        }
        return systemContext;
    }

    /** The system trust store's context, or the Java runtime's default one when it cannot be loaded. */
    public SSLContext getSslContext() {
        try {
            return loadSystemTrustStore();
        } catch (KeyStoreException e) {
            Logger.error(e, "Cannot load system trust store, using the default SSL context");
            try {
                return SSLContext.getDefault();
            } catch (java.security.NoSuchAlgorithmException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
