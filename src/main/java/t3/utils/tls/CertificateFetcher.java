package t3.utils.tls;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.pmw.tinylog.Logger;

/**
 * Reads the certificate chain that an HTTPS server presents, for diagnostic reports of failed
 * connections. Only the handshake is made; no request is sent.
 */
public final class CertificateFetcher {
    private static final int TIMEOUT_MS = 10_000;

    private CertificateFetcher() {
    }

    /** The server's chain as seen through the proxy; empty when none could be read. */
    public static Certificate[] fetchCertificates(URL url, Proxy proxy) {
        Certificate[][] seen = {new Certificate[0]};
        // Records the chain instead of judging it, since an untrusted chain is what the report is for.
        TrustManager recorder = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                seen[0] = chain.clone();
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        HttpURLConnection connection = null;
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {recorder}, null);
            connection = (HttpURLConnection) url.openConnection(proxy == null ? Proxy.NO_PROXY : proxy);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
                connection.connect();
            }
        } catch (Exception e) {
            Logger.warn(e, "Could not read the certificates of {}", url);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return seen[0];
    }
}
