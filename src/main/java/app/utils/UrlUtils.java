package app.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Optional;

import org.pmw.tinylog.Logger;

import app.utils.uuid.AppSettings;

/**
 * Opens connections to web addresses through the proxy that the settings name, and tells the
 * name of this machine.
 */
public final class UrlUtils {

    private static final int TIMEOUT_MILLIS = 30_000;

    private UrlUtils() {
    }

    public static URLConnection openConnection(String url) throws IOException {
        return openUrl(URI.create(url).toURL());
    }

    public static URLConnection openUrl(URL url) throws IOException {
        URLConnection connection = url.openConnection(AppSettings.getInstance().getProxy());
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }

    /** The name of this machine, or empty when it cannot be found. */
    public static Optional<String> getHostName() {
        try {
            return Optional.of(InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e) {
            Logger.warn(e, "Could not determine the host name");
            return Optional.empty();
        }
    }
}
