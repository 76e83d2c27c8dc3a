package t3.utils.ak;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.pmw.tinylog.Logger;

/**
 * What connections through an SSH tunnel can use: TLS runs inside the tunnel, so it is available
 * whenever this runtime can make TLS connections at all.
 */
public final class SshSupport {

    private SshSupport() {
    }

    public static boolean isSslAvailable() {
        try {
            return SSLContext.getDefault() != null;
        } catch (NoSuchAlgorithmException e) {
            Logger.warn(e, "No TLS support in this runtime");
            return false;
        }
    }
}
