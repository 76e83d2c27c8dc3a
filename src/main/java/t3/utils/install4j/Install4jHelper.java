package t3.utils.install4j;

import java.awt.SplashScreen;
import java.io.IOException;
import java.util.List;

import org.pmw.tinylog.Logger;

/**
 * Stand-in for the installer runtime and its update service, which are not rebuilt. Compiler
 * variables come from "acme.install4j.NAME" system properties (the update and changelog URLs
 * from "acme.updates.url" and "acme.changelog.url", pointing at this machine); no update is ever offered, downloaded or
 * scheduled.
 */
public final class Install4jHelper {

    private static final String NOT_AVAILABLE = "The installer runtime is not part of this build";

    private Install4jHelper() {
    }

    public static String getCompilerVariable(String name) throws IOException {
        if ("sys.updatesUrl".equals(name)) {
            return System.getProperty("acme.updates.url", "http://127.0.0.1:8482/updates.xml");
        }
        if ("changelog_url".equals(name)) {
            return System.getProperty("acme.changelog.url", "http://127.0.0.1:8482/changelog.html");
        }
        String value = System.getProperty("acme.install4j." + name);
        if (value == null) {
            throw new IOException("No compiler variable " + name + " is set");
        }
        return value;
    }

    /** The update the service offers; the stand-in offers none. */
    public static UpdateDescriptorEntry getPossibleUpdateEntry(String updatesUrl) throws IOException, UserCanceledException {
        Logger.debug("No update service in this build; not asking {}", updatesUrl);
        return null;
    }

    public static boolean isUpdateScheduled() {
        return false;
    }

    public static void launchApplication(String applicationId, String[] args, boolean silent, Callback callback) throws IOException {
        throw new IOException(NOT_AVAILABLE + ": cannot launch installer application " + applicationId);
    }

    /** Runs a scheduled update; as none is ever scheduled, the application keeps running. */
    public static void executeScheduledUpdate(List<String> args, boolean wait, Runnable shutdown) {
        Logger.warn(NOT_AVAILABLE + ": no scheduled update to execute");
    }

    /** Closes the launcher's splash screen, when the program was started with one. */
    public static void hideSplashScreen() {
        try {
            SplashScreen splash = SplashScreen.getSplashScreen();
            if (splash != null) {
                splash.close();
            }
        } catch (UnsupportedOperationException | IllegalStateException e) {
            Logger.debug(e, "No splash screen to hide");
        }
    }
}
