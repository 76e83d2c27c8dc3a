package app.utils;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.Attributes;
import java.util.prefs.Preferences;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.uuid.AppSettings;
import eldanex.mongodb.app.AppLauncher;
import t3.common.edition.FreeEdition;
import t3.common.edition.FreeEditionProvider;
import t3.common.license.LicenseInfo;
import t3.common.license.version.ProductVersion;

/**
 * The application's name, version, shutdown hooks and the licence and edition in force. A licence
 * file is never accepted by this build, so the free edition is in force and answers every feature check.
 */
public class AppInfo {

    private static final String NAME = "Acme Workbench";
    private static final AppInfo INSTANCE = new AppInfo();
    private static final Preferences PREFS = Preferences.userNodeForPackage(AppInfo.class);
    private static final List<Runnable> shutdownHooks = new CopyOnWriteArrayList<>();
    private static final Events events = new Events();
    private static final Attributes manifest = readManifest();

    private static volatile LicenseInfo license = getFallbackLicense();

    /**
     * The version and build number of the running program.
     */
    public record BuildInfo(String version, String number) {

        public String asString() {
            return version;
        }

        public String getVersion() {
            return version;
        }

        public String getVersionString() {
            return version;
        }

        public String getNumber() {
            return number;
        }

        public boolean isUpdateDisabled() {
            return Boolean.getBoolean("acme.updates.disabled");
        }
    }

    /**
     * Listeners told when the licence state changes.
     */
    public static final class Events {

        private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

        public void onChange(Runnable listener) {
            listeners.add(listener);
        }

        private void fire() {
            listeners.forEach(Runnable::run);
        }
    }

    /**
     * A snapshot of the licence state as reported to telemetry.
     */
    public static final class Status {

        public Boolean isActive() {
            return license.isTrial();
        }

        public String getEdition() {
            return getActiveEdition().toString();
        }
    }

    public static AppInfo get() {
        return INSTANCE;
    }

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public static AppInfo current() {
        return INSTANCE;
    }

    public static void initialize() {
        reloadLicense();
        AppSettings.reloadInstance();
    }

    public static String getName() {
        return NAME;
    }

    public static String getAppName() {
        return NAME;
    }

    public static String getVersion() {
        String version = manifest.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
        return version != null ? version : "0.0.0";
    }

    public static BuildInfo getBuild() {
        String number = manifest.getValue("Build-Number");
        return new BuildInfo(getVersion(), number != null ? number : "0");
    }

    /**
     * No product version record is kept for this build, so the online version check does not run.
     */
    public static ProductVersion getProductVersion() {
        return null;
    }

    public Attributes getManifestAttributes() {
        return manifest;
    }

    public static boolean isDebugMode() {
        return Boolean.getBoolean("acme.debug");
    }

    /**
     * A build run from classes rather than a packaged jar has no version in its manifest.
     */
    public static boolean isDevelopmentBuild() {
        return manifest.getValue(Attributes.Name.IMPLEMENTATION_VERSION) == null;
    }

    public String getMachineId() {
        String id = PREFS.get("machineId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            PREFS.put("machineId", id);
        }
        return id;
    }

    public static AppInfo getActivationConfig() {
        return INSTANCE;
    }

    // Shutdown hooks

    public static void addShutdownHook(Runnable hook) {
        shutdownHooks.add(hook);
    }

    /**
     * Runs each hook once, newest first; a failing hook does not stop the others.
     */
    public static void runShutdownHooks() {
        for (int i = shutdownHooks.size() - 1; i >= 0; i--) {
            Runnable hook = shutdownHooks.remove(i);
            try {
                hook.run();
            } catch (RuntimeException e) {
                Logger.error(e, "Shutdown hook failed");
            }
        }
    }

    public static Events events() {
        return events;
    }

    // Licence state

    public static LicenseInfo getLicense() {
        return license;
    }

    public static LicenseInfo getLicenseInfo() {
        return license;
    }

    public static LicenseInfo currentLicense() {
        return license;
    }

    public static LicenseInfo activeLicense() {
        return license;
    }

    public static LicenseInfo getCurrentLicense() {
        return license;
    }

    public static LicenseInfo getLicenseManager() {
        return license;
    }

    public static LicenseInfo getAccount() {
        return license;
    }

    public static LicenseInfo getFallbackLicense() {
        return FreeEditionProvider.getInstance().getEdition();
    }

    public static Status getTrialStatus() {
        return new Status();
    }

    public static Status getEventInfo() {
        return new Status();
    }

    public static String getLicenseFilePath() {
        return AppPaths.getRoamingDirectoryFile("license").toString();
    }

    private static Path pendingLicenseFile() {
        return AppPaths.getRoamingDirectoryFile("license.pending");
    }

    public static boolean hasLicenseFile() {
        return Files.exists(Path.of(getLicenseFilePath()));
    }

    public static boolean hasPendingLicense() {
        return Files.exists(pendingLicenseFile());
    }

    /**
     * Moves a licence file that was saved for the next start into place and loads it.
     */
    public static void applyPendingLicense() {
        try {
            Files.move(pendingLicenseFile(), Path.of(getLicenseFilePath()), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Logger.error(e, "Could not apply the pending licence");
        }
        reloadLicense();
    }

    public static void removeInvalidLicenseFile() {
        try {
            Files.deleteIfExists(Path.of(getLicenseFilePath()));
        } catch (IOException e) {
            Logger.error(e, "Could not remove the invalid licence file");
        }
    }

    /**
     * Loads the licence in force and tells the listeners when it changed. This build has no licence
     * verifier, so a licence file is never accepted and the free edition stays in force.
     */
    public static void reloadLicense() {
        if (hasLicenseFile())
            Logger.warn("Licence file {} was not accepted; running as the free edition", getLicenseFilePath());
        LicenseInfo previous = license;
        license = getFallbackLicense();
        if (license != previous)
            events.fire();
    }

    /**
     * True only while a licence other than the free edition is in force.
     */
    public static boolean isLicensed() {
        return !(license instanceof FreeEdition);
    }

    public static boolean isTrialExtended() {
        return PREFS.getBoolean("trialExtended", false);
    }

    public static void setTrialExtended(boolean extended) {
        PREFS.putBoolean("trialExtended", extended);
    }

    public boolean isTrial() {
        return license.isTrial();
    }

    public boolean isTrialActive() {
        return license.isTrial();
    }

    // Edition and features

    /**
     * The edition of an accepted licence; none while no licence is in force.
     */
    public static Edition getLicensedEdition() {
        return new Edition(isLicensed() ? (LicenseType) LicenseType.getMostValuableOf(license.getEditions()).orElse(null) : null);
    }

    /**
     * The edition in force: that of the licence, or the free edition.
     */
    public static Edition getActiveEdition() {
        Edition licensed = getLicensedEdition();
        return licensed.isNone() ? new Edition(LicenseType.FREE) : licensed;
    }

    public LicenseType getLicenseType() {
        return getActiveEdition().getType();
    }

    public static boolean hasFeature(EditionFeature feature) {
        return getActiveEdition().getType().hasFeature(feature);
    }

    /**
     * Tells the user on the given shell when the edition in force lacks the feature.
     */
    public static boolean checkFeature(Shell shell, EditionFeature feature) {
        if (hasFeature(feature))
            return true;
        MessageDialog.openInformation(shell, feature.getFeature(), feature.getFeature() + " is not available in "
                + getActiveEdition().getType().getFullAppDisplayString() + ". It needs "
                + feature.minimumEnablingEdition().getFullAppDisplayString() + " or higher.");
        return false;
    }

    public boolean allowsExternalAuth() {
        return hasFeature(EditionFeature.KERBEROS_AND_LDAP_AUTH);
    }

    public boolean isFreeEdition() {
        return getActiveEdition().isFree();
    }

    public boolean isHistoryUnavailable() {
        return !hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY);
    }

    public boolean isReadOnly() {
        return AppLauncher.isReadOnly();
    }

    private static Attributes readManifest() {
        try {
            URL url = AppInfo.class.getResource("AppInfo.class");
            if (url != null && url.openConnection() instanceof JarURLConnection jar && jar.getManifest() != null)
                return jar.getManifest().getMainAttributes();
        } catch (IOException e) {
            Logger.warn(e, "Could not read the manifest");
        }
        return new Attributes();
    }
}
