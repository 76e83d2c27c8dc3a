package t3.utils.certs;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;

import org.pmw.tinylog.Logger;

/**
 * Writes the certificate chain that a server presents to the debug log, to help find TLS failures.
 */
public class CertificateLogger {

    /**
     * Connects to the URL, through the proxy when one is given, and logs each certificate's subject,
     * issuer and validity. Plain HTTP addresses have no chain to log.
     */
    public static void logCertificates(URL url, Proxy proxy) throws IOException {
        var connection = proxy == null ? url.openConnection() : url.openConnection(proxy);
        if (!(connection instanceof HttpsURLConnection https)) {
            Logger.info("No certificates to log for {0}: not an HTTPS address", url);
            return;
        }
        try {
            https.connect();
            Certificate[] chain = https.getServerCertificates();
            Logger.info("Server {0} presented {1} certificate(s)", url, chain.length);
            for (Certificate certificate : chain) {
                if (certificate instanceof X509Certificate x509) {
                    Logger.info("Subject: {0}; issuer: {1}; valid {2} to {3}", x509.getSubjectX500Principal(),
                            x509.getIssuerX500Principal(), x509.getNotBefore(), x509.getNotAfter());
                } else {
                    Logger.info("Certificate of type {0}", certificate.getType());
                }
            }
        } finally {
            https.disconnect();
        }
    }
}
