package t3.common.license.source;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import app.utils.AppInfo;

/**
 * Watches the licence file and has AppInfo load the licence again when the file appears, changes
 * or goes away; whether a licence is accepted stays AppInfo's decision.
 */
public class LicenseSource {

    private static final LicenseSource INSTANCE = new LicenseSource();

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "licenseSource");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> pollTask;
    private long lastModified = -1;

    private LicenseSource() {
    }

    public static LicenseSource getInstance() {
        return INSTANCE;
    }

    /** Polls the licence file every given number of milliseconds from now on. */
    public synchronized void setRefreshInterval(long millis) {
        if (pollTask != null) {
            pollTask.cancel(false);
        }
        pollTask = scheduler.scheduleWithFixedDelay(this::refresh, millis, millis, TimeUnit.MILLISECONDS);
    }

    /** Reloads the licence when the licence file changed since the last look. */
    public synchronized void refresh() {
        long modified = currentModified();
        if (lastModified != -1 && modified != lastModified) {
            Logger.info("Licence file changed; reloading the licence");
            AppInfo.reloadLicense();
        }
        lastModified = modified;
    }

    public boolean isLicensed() {
        return AppInfo.isLicensed();
    }

    private static long currentModified() {
        Path file = Path.of(AppInfo.getLicenseFilePath());
        try {
            return Files.exists(file) ? Files.getLastModifiedTime(file).toMillis() : 0;
        } catch (Exception e) {
            Logger.debug(e, "Could not read the licence file's time");
            return 0;
        }
    }
}
