/*
 * Runs the app's update cycle as an Observable shared with UI observers. checkForUpdates and
 * performManualUpdateCheck query the server through Install4jHelper, cache the returned entry, and
 * then either start downloadUpdates or publish an UpdateEvent. The user's saved choices in the
 * "Updates" property store steer the automatic path: install on next startup, remind-later date,
 * skipped version and a per-build reminder count. UpdateLicenseChecker gates both checks.
 * downloadUpdates, skipThisVersion and the download callbacks read the entry cached by an earlier
 * check, and a volatile flag lets a manual check report a download that is already running.
 */
package app.utils.online.updates;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Observable;
import java.util.Scanner;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.common.license.subscription.SubscriptionLicense;
import eldanex.gui.TabOpener;
import app.utils.AppComponent;
import app.utils.AppInfo;
import app.utils.uuid.AppContext;
import app.utils.uuid.AppSettings;
import app.utils.uuid.PropertyStore;
import t3.utils.widgets.WidgetUtils;
import t3.utils.telemetry.Telemetry;
import t3.utils.install4j.Callback;
import t3.utils.install4j.Install4jHelper;
import t3.utils.install4j.UpdateDescriptorEntry;
import t3.utils.install4j.UserCanceledException;
import t3.utils.settings.PolicySettings;

public class UpdateManager extends Observable implements AppComponent {

    private static final UpdateManager INSTANCE = new UpdateManager();
    /**
     * Installer id used by both download calls in checkForUpdates.
     */
    public static final String BACKGROUND_DOWNLOADER_ID = "743";

    /**
     * Stays empty unless both JVM URL overrides are present. When it is set, addUrlArgument
     * appends it to the download arguments.
     */
    private String urlArgument = "";

    private PropertyStore propertyStore;

    private String updatesUrl;
    private String changelogUrl;

    // cached updateDescriptorEntry for later use
    // if it is not null, remind me later, skip this version and automatic update options will apply
    // to the available version.
    private UpdateDescriptorEntry updateDescriptorEntry;

    /**
     * Stays null if reading a compiler variable throws. In that case one of the URLs is also null,
     * and the URL checks in both check methods return before this field is used.
     */
    private UpdateLicenseChecker licenseChecker;

    /**
     * Set at the start of downloadUpdates and cleared by the trigger's success task. It is
     * volatile so that performManualUpdateCheck sees the latest value.
     */
    private volatile boolean isDownloadingUpdate = false;

    public UpdateManager() {
        propertyStore = AppContext.getInstance().getStore("Updates");

        initialize();

        // While this is null, getAvailableVersion returns "" and downloadUpdates cannot run.
        updateDescriptorEntry = null;
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    private void initialize() {
        try {
            // If either read throws an IOException, the remaining assignments are skipped and the
            // error is only logged.
            updatesUrl = Install4jHelper.getCompilerVariable("sys.updatesUrl");
            changelogUrl = Install4jHelper.getCompilerVariable("changelog_url");

            String updatesUrlOverride = getUrlFromJVMOptions("-DupdateUrl");
            String changelogUrlOverride = getUrlFromJVMOptions("-DchangeLogUrl");

            // The overrides apply only as a pair. For example, passing only -DupdateUrl=... keeps
            // both compiled URLs.
            if (!updatesUrlOverride.isEmpty() && !changelogUrlOverride.isEmpty()) {
                updatesUrl = updatesUrlOverride;
                changelogUrl = changelogUrlOverride;

                urlArgument = "-VupdatesUrl=" + updatesUrl;
            }

            licenseChecker = new UpdateLicenseChecker(updatesUrl);
        } catch (IOException e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Checks for updates and, depending on the saved options and the app settings,
     * downloads the update or notifies the observers.
     * Silently fails if errors arise.
     */
    public void checkForUpdates() {
        // Boolean.TRUE.equals treats a null policy value as not set, so only an explicit TRUE for
        // either policy stops the automatic check.
        if (Boolean.TRUE.equals(PolicySettings.getManualUpdatesDisabled()) || Boolean.TRUE.equals(PolicySettings.getAutomaticUpdatesDisabled())) {
            return;
        }

        if (propertyStore == null) {
            Logger.error("UpdateManager: Property store wasn't initialized properly.");

            return;
        }

        if (updatesUrl == null || changelogUrl == null) {
            Logger.error("UpdateManager: Install4j compiler variables weren't initialized properly. Please rebuild.");

            return;
        }

        if (!licenseChecker.canCheckForUpdates()) {
            return;
        }

        // Boolean.valueOf(String) returns false for a missing (null) value, so absent options read
        // as off.
        boolean updateOnNextStartup = Boolean.valueOf(propertyStore.get("updateOnNextStartup"));
        boolean remindMeLater = Boolean.valueOf(propertyStore.get("remindMeLater"));
        boolean skipThisVersion = Boolean.valueOf(propertyStore.get("skipThisVersion"));
        String skippedVersion = propertyStore.get("skippedVersion");

        LocalDateTime now = LocalDateTime.now();
        long remindMeOnLong = 0;

        // A missing or non-numeric value leaves 0, which is 1970-01-01T00:00 UTC. That time is
        // always past, so a pending reminder counts as due.
        try {
            remindMeOnLong = Long.parseLong(propertyStore.get("remindMeOn"));
        } catch (NumberFormatException e) {
            // ignore
        }
        // Read back as UTC, matching how remindMeLater stores local wall-clock time as UTC. For
        // example, a reminder set at 10:00 becomes due at local 10:00 three days later.
        LocalDateTime remindMeOn = LocalDateTime.ofInstant(Instant.ofEpochMilli(remindMeOnLong), ZoneOffset.UTC);

        try {
            // A server error ends the check without notifying anyone, because
            // getUpdateDescriptorEntry has already logged it.
            updateDescriptorEntry = getUpdateDescriptorEntry();
        } catch (IOException ex) {
            return;
        }

        if (updateDescriptorEntry == null) {
            return;
        }

        // A skipped version blocks only that exact version string. A newer version clears the skip
        // and continues.
        if (skipThisVersion) {
            if (updateDescriptorEntry.getNewVersion().equals(skippedVersion)) {
                return;
            }

            // else reset this option since a different version is available.
            saveSkipThisVersion(false);
        }

        // A pending next-startup install takes precedence over reminders. It downloads silently,
        // and the STARTUP callback then installs the update.
        if (updateOnNextStartup) {
            downloadUpdates(BACKGROUND_DOWNLOADER_ID, new String[]{"-q", "-Dinstall4j.keepLog=true"}, true, UpdateTrigger.STARTUP);
        } else {
            // True when reminders are off, or when now is equal to or after remindMeOn.
            if ((!remindMeLater || remindMeLater && !now.isBefore(remindMeOn))) {
                // With the background updater enabled, the update downloads without a prompt.
                // Otherwise observers prompt the user, and already-downloaded entries get the
                // scheduled event.
                if (AppSettings.getInstance().isBackgroundUpdaterEnabled()) {
                    downloadUpdates(BACKGROUND_DOWNLOADER_ID, new String[]{"-q", "-Dinstall4j.keepLog=true"}, false, UpdateTrigger.AUTO);
                } else {
                    if (updateDescriptorEntry.isDownloaded()) {
                        // java.util.Observable ignores notifyObservers unless setChanged was
                        // called first, so every notification here is preceded by one.
                        setChanged();
                        notifyObservers(getUpdateScheduledEvent());
                    } else {
                        setChanged();
                        notifyObservers(getUpdateReadyEvent());
                    }
                }
            }
        }
    }

    /**
     * Queries the update server.
     * Notifies whether an update is available or not.
     * It notifies user with custom messages in case of errors.
     */
    public void performManualUpdateCheck() {
        // Unlike checkForUpdates, this skips the policy and canCheckForUpdates gates and checks
        // only the configuration.
        if (propertyStore == null) {
            Logger.error("UpdateManager: Property store wasn't initialized properly.");
            return;
        } else if (updatesUrl == null || changelogUrl == null) {
            Logger.error("UpdateManager: Install4j compiler variables weren't initialized properly. Please rebuild.");
            return;
        }

        // A running download is reported instead of querying the server again.
        if (isDownloadingUpdate) {
            setChanged();
            notifyObservers(UpdateEvent.ALREADY_DOWNLOADING_UPDATE);
            return;
        } else {
            try {
                updateDescriptorEntry = getUpdateDescriptorEntry();
            } catch (IOException ex) {
                setChanged();
                notifyObservers(UpdateEvent.FAILED_TO_REACH_UPDATE_SERVER);

                return;
            }

            // Runs even when no update was found, so an expired subscription reports
            // LICENSE_EXPIRED rather than ALREADY_UP_TO_DATE. A connection error inside the
            // license check also yields false here.
            if (AppInfo.getLicense() instanceof SubscriptionLicense) {
                SubscriptionLicense subscription = (SubscriptionLicense) AppInfo.getLicense();

                if (!licenseChecker.isLicenseValidForBuild(subscription)) {
                    setChanged();
                    notifyObservers(UpdateEvent.LICENSE_EXPIRED);

                    return;
                }
            }

            if (updateDescriptorEntry == null) {
                setChanged();
                notifyObservers(UpdateEvent.ALREADY_UP_TO_DATE);
            } else {
                if (updateDescriptorEntry.isDownloaded()) {
                    setChanged();
                    notifyObservers(getUpdateScheduledEvent());
                } else {
                    setChanged();
                    notifyObservers(getUpdateReadyEvent());
                }
            }
        }
    }

    /**
     * Returns null when there is no entry, or when the entry is an archive that is not a single
     * bundle, so callers read both cases as "no update". A user cancel also returns null. An
     * IOException is logged and rethrown so callers can tell a server failure apart.
     */
    private UpdateDescriptorEntry getUpdateDescriptorEntry() throws IOException {
        try {
            UpdateDescriptorEntry entry = Install4jHelper.getPossibleUpdateEntry(updatesUrl);

            if (entry == null || (entry.isArchive() && !entry.isSingleBundle())) {
                return null;
            }
            return entry;
        } catch (IOException ex) {
            Logger.error(ex.getMessage());
            throw ex;
        } catch (UserCanceledException ex) {
            Logger.debug("UpdateManager: Update checked cancelled by the user, shouldn't happen.");
            return null;
        }
    }

    /**
     * Joins every line with "\n". On a bad URL or a read error it returns whatever was read before
     * the failure, which may be "".
     */
    public String downloadChangelog() {
        StringBuilder changeLog = new StringBuilder();
        URL url = null;
        try {
            url = new URL(changelogUrl);
            Scanner s = new Scanner(url.openStream());

            while (s.hasNextLine()) {
                changeLog.append(s.nextLine()).append("\n");
            }
        } catch (MalformedURLException e) {
            Logger.debug("Bad changelog url");
        } catch (IOException e) {
            Logger.error(e.getMessage());
        }

        return changeLog.toString();
    }

    /**
     * Requires updateDescriptorEntry from a prior check, because the callbacks and the downloaded
     * test read it. The trigger picks the success task, the failure task does nothing, and a
     * trigger without a case keeps the no-op tasks.
     */
    public void downloadUpdates(String installerId, String[] args, boolean silent, UpdateTrigger trigger) {
        isDownloadingUpdate = true;
        final String[] newArgs = addUrlArgument(args);
        Consumer<Integer> successTask = e -> {
        };
        Runnable failureTask = () -> {
        };

        switch (trigger) {
            case MANUAL:
                successTask = e -> {
                    // The Integer passed to the callback is the result code: 0 means downloaded,
                    // and any other value reports UPDATE_FAILED.
                    if (e == 0) {
                        setChanged();
                        notifyObservers(UpdateEvent.UPDATE_DOWNLOADED);
                    } else {
                        setChanged();
                        notifyObservers(UpdateEvent.UPDATE_FAILED);
                    }

                    Telemetry.INSTANCE.logUpdateDownload(AppInfo.getBuild().getVersion(), updateDescriptorEntry.getNewVersion(), e);

                    isDownloadingUpdate = false;
                };
                break;
            case AUTO:
                successTask = e -> {
                    // The remind-later flag is cleared and observers are told only when
                    // Install4jHelper reports a scheduled update.
                    if (Install4jHelper.isUpdateScheduled()) {
                        saveRemindMeLater(false);
                        setChanged();
                        notifyObservers(getUpdateScheduledEvent());
                    }
                    Telemetry.INSTANCE.logUpdateDownload(AppInfo.getBuild().getVersion(), updateDescriptorEntry.getNewVersion(), e);

                    isDownloadingUpdate = false;
                };
                break;
            case STARTUP:
                successTask = e -> {
                    if (Install4jHelper.isUpdateScheduled()) {
                        // The startup flag is cleared before installing, so the next
                        // checkForUpdates does not take the STARTUP path again.
                        saveUpdateOnNextStartup(false);
                        update();
                    }
                    Telemetry.INSTANCE.logUpdateDownload(AppInfo.getBuild().getVersion(), updateDescriptorEntry.getNewVersion(), e);
                    isDownloadingUpdate = false;
                };
                break;
            default:
                break;
        }

        try {
            // An entry that is already downloaded skips the launcher and runs the success task
            // with code 0. For MANUAL this reports UPDATE_DOWNLOADED.
            if (!updateDescriptorEntry.isDownloaded()) {
                Install4jHelper.launchApplication(installerId, newArgs, silent, new Callback(successTask, failureTask));
            } else {
                successTask.accept(0);
            }
        } catch (IOException ex) {
            Logger.error(ex.getMessage());
        }
    }

    private UpdateEvent getUpdateReadyEvent() {
        return licenseChecker.isNonCommercialLicense() ? UpdateEvent.UPDATE_READY_NON_COMM : UpdateEvent.UPDATE_READY_COMM;
    }

    private UpdateEvent getUpdateScheduledEvent() {
        return licenseChecker.isNonCommercialLicense() ? UpdateEvent.UPDATE_SCHEDULED_NON_COMM : UpdateEvent.UPDATE_SCHEDULED_COMM;
    }

    /**
     * Runs the scheduled update quietly with a splash message. Its callback closes the current
     * main shell on the UI thread.
     */
    public void update() {
        Install4jHelper.executeScheduledUpdate(Arrays.asList("-q", "-splash", "Updating " + AppInfo.getName() + "..."), true,
                () -> WidgetUtils.runOnUiThread(() -> {
                    TabOpener.getCurrent().getShell().close();
                }));
    }

    /**
     * The next checkForUpdates then downloads silently and installs through the STARTUP trigger.
     */
    public void scheduleUpdate() {
        saveUpdateOnNextStartup(true);
    }

    /**
     * Clears remind-later without setting a date, so the next checkForUpdates prompts again. As
     * with remindMeLater, the per-build count drops only when the restart was not manual.
     */
    public void remindMeOnNextStart(boolean manualRestart) {
        if (!manualRestart) {
            saveDecRemindMeLaterCount();
        }

        saveSkipThisVersion(false);

        saveRemindMeLater(false);
    }

    public void remindMeLater(boolean manualRestart) {
        if (!manualRestart) {
            saveDecRemindMeLaterCount();
        }

        saveSkipThisVersion(false);

        saveRemindMeLater(true);
        // Stores local now plus 3 days as UTC epoch milliseconds. For example, a choice made at
        // 10:00 on day 1 becomes due at 10:00 on day 4.
        saveRemindMeOn(LocalDateTime.now().plusDays(3).toInstant(ZoneOffset.UTC).toEpochMilli());
    }

    /**
     * The count is keyed per build version, so each build starts fresh. A missing or unparsable
     * value reads as 3.
     */
    public int getRemindMeLaterCount() {
        try {
            String bonus = "remindMeCount" + AppInfo.getBuild().getVersion();
            return Integer.parseInt(propertyStore.get(bonus));
        } catch (NumberFormatException e) {
            return 3;
        }
    }

    /**
     * Needs the cached entry from a prior check to know which version to skip.
     */
    public void skipThisVersion() {
        saveSkipThisVersion(true);
        saveSkippedVersion(updateDescriptorEntry.getNewVersion());
    }

    /**
     * Every save helper writes one key and saves immediately, and does nothing when the store is
     * null.
     */
    private void saveUpdateOnNextStartup(boolean updateOnNextStartup) {
        if (propertyStore != null) {
            propertyStore.put("updateOnNextStartup", updateOnNextStartup);

            propertyStore.save();
        }
    }

    private void saveRemindMeLater(boolean remindMeLater) {
        if (propertyStore != null) {
            propertyStore.put("remindMeLater", remindMeLater);

            propertyStore.save();
        }
    }

    private void saveRemindMeOn(long remindMeOn) {
        if (propertyStore != null) {
            propertyStore.put("remindMeOn", remindMeOn);

            propertyStore.save();
        }
    }

    private void saveDecRemindMeLaterCount() {
        if (propertyStore != null) {
            // Reads through getRemindMeLaterCount, so the first call on a build stores 2. Each
            // later call subtracts one, with no lower bound.
            int newValue = getRemindMeLaterCount() - 1;
            String bonus = "remindMeCount" + AppInfo.getBuild().getVersion();

            propertyStore.put(bonus, newValue);

            propertyStore.save();
        }
    }

    private void saveSkipThisVersion(boolean skipThisVersion) {
        if (propertyStore != null) {
            propertyStore.put("skipThisVersion", skipThisVersion);

            propertyStore.save();
        }
    }

    private void saveSkippedVersion(String skippedVersion) {
        if (propertyStore != null) {
            propertyStore.put("skippedVersion", skippedVersion);

            propertyStore.save();
        }
    }

    public String getAvailableVersion() {
        // Returns "" until a check has cached an update entry.
        if (updateDescriptorEntry == null) {
            return "";
        }

        return updateDescriptorEntry.getNewVersion();
    }

    private String getUrlFromJVMOptions(String key) {
        String vmParameter = ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(arg -> arg.startsWith(key))
                .findFirst()
                .orElse("");

        return vmParameter.substring(vmParameter.indexOf('=') + 1);
    }

    /**
     * Returns a copy with urlArgument appended at the end, or the same array when urlArgument is
     * empty. For example, {"-q","-Dinstall4j.keepLog=true"} becomes three elements, with
     * "-VupdatesUrl=..." last.
     */
    private String[] addUrlArgument(String[] oldArray) {
        if (urlArgument == null || urlArgument.isEmpty()) {
            return oldArray;
        }

        final String[] newArray = new String[oldArray.length + 1];

        for (int i = 0; i < oldArray.length; i++) {
            newArray[i] = oldArray[i];
        }

        newArray[newArray.length - 1] = urlArgument;

        return newArray;
    }
}
