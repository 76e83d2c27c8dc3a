/*
 * Runs a background update check: the constructor builds a looping task and starts it at once on a
 * BackgroundTask thread. Each pass builds a query from the license name plus a SuffixVisitor
 * suffix, toolbar settings, an anonymous id and an optional machine name. It then fetches one line
 * from the update server and turns any text after its first comma into an update-available tab for
 * the listener. Checks repeat hourly after a success. The thread ends when interrupted, on a bad
 * query, or for a non-commercial license with checks turned off.
 */
package t3.utils.online;

import com.google.common.base.Preconditions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pmw.tinylog.Logger;

import t3.common.license.LicenseInfo;
import t3.common.license.version.ProductVersion;
import t3.eldanex.gui.onboarding.TabBuilder;
import t3.eldanex.gui.onboarding.NoticeLevel;
import t3.eldanex.gui.onboarding.TabListener;
import t3.eldanex.gui.onboarding.Feature;
import app.utils.AppInfo;
import app.utils.BackgroundTask;
import app.utils.Platform;
import app.utils.UrlUtils;
import t3.utils.connman.version.SimpleVersion;
import app.utils.uuid.AppSettings;
import app.utils.uuid.ToolbarSetting;

/**
 * Check for updates... Issues a HTTP request to a server to check for updates.
 * <ul>
 * <li>product</li>
 * <li>version</li>
 * <li>os</li>
 * </ul>
 *
 *
 *
 */
public class OnlineService {

	protected final Runnable updateTask;
	protected final Thread updateThread;
	private final TabListener listener;
	/**
	 * Product version read once at construction; when it is null the task returns without
	 * checking.
	 */
	private ProductVersion licenseInfo;

	public OnlineService(TabListener listener) {
		Preconditions.checkNotNull(listener);
		this.listener = listener;
		licenseInfo = AppInfo.getProductVersion();

		updateTask = () -> {
			if (null == licenseInfo) {
				return;
			}

			// Retry pacing: up to six tries 3 s apart, then an hour's pause. For example, six
			// failed reads leave iteration at 6, so the next pass resets it and sleeps an hour
			// before trying again.
			int iteration = 0;
			while (true) {
				try {
					if (iteration++ < 6) {
						Thread.sleep(3000);
					} else {
						iteration = 0;
						Thread.sleep(
								3600000L);
					}
				} catch (InterruptedException e1) {
					return;
				}

				String mvmName = null;
				String vbServerURL = null;
				URL url;
				try {
					mvmName = System.getenv("T3Machine");
					vbServerURL = System.getProperty("T3Machine");

					if (mvmName != null && mvmName.isEmpty()) {
						mvmName = null;
					}
					// A non-empty T3Machine system property overrides the environment variable,
					// and an empty environment value counts as unset.
					if (vbServerURL != null && !vbServerURL.isEmpty()) {
						mvmName = vbServerURL;
					}
				} catch (SecurityException | NullPointerException e) {
					// empty block
				}

				LicenseInfo info = AppInfo.getLicenseInfo();
				String visitor = info.getName() + info.accept(new SuffixVisitor(OnlineService.this));

				if (info.isNonCommercial()) {
					boolean doIt = AppSettings.getInstance().isCheckForUpdatesCommercial();
					// Returning ends the thread for good, not just this pass.
					if (!doIt) {
						Logger.debug("User asked us not to check for updates. Stopping the UdpateManager.");
						return;
					}
				}

				String adapted;
				// Dots in the license text are replaced per platform: dashes on Linux, colons on
				// Windows, slashes elsewhere, and left unchanged on Mac.
				if (Platform.isMac()) {
					adapted = visitor.replace(".", ".");
				} else if (Platform.isLinux()) {
					adapted = visitor.replace(".", "-");
				} else if (Platform.isWindows()) {
					adapted = visitor.replace(".", ":");
				} else {
					adapted = visitor.replace(".", "/");
				}

				String oldGtMode = "NA";

				// Toolbar groups are sent only for installs first made at or after the version
				// checked here; otherwise NA is sent.
				if (AppSettings.getInstance().getFirstInstalledVersionNumber()
						.isAtLeast(SimpleVersion.of(2023, 4, 1))) {
					oldGtMode = AppSettings.getInstance().getToolbarSetting(ToolbarSetting.GlobalToolbar);
				}

				String newNavMode = "NA";
				// The feature-tour group also needs a non-Linux platform.
				if (AppSettings.getInstance().getFirstInstalledVersionNumber()
						.isAtLeast(SimpleVersion.of(2023, 4, 1)) && !Platform.isLinux()) {
					newNavMode = AppSettings.getInstance().getToolbarSetting(ToolbarSetting.FeatureTour);
				}

				String anonymousId = AppSettings.getInstance().getAnonymousId();
				if (null == anonymousId) {
					anonymousId = "---";
				}

				try {
					String file = String.format(
							"softwareId=%d&softwareVersion=%s&licenseInfo=%s&gtGroup=%s&ftGroup=%s&setup=%s&notify=%s%s",
							info.getEdition().getSoftwareId(),
							licenseInfo.getVersion(), adapted, oldGtMode, newNavMode, anonymousId,
							AppSettings.getInstance().isCheckForUpdates(),
							null != mvmName ? "&3TMachine=" + mvmName : "");
					url = new URI("https", "updates.example", "/check.php",
							file, "").toURL();
				} catch (URISyntaxException | MalformedURLException e2) {
					Logger.error("UpdateManager: Failed to generate query string for updates {0}. UpdateManager aborts.",
							e2);
					return;
				}

				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(UrlUtils.openUrl(url).getInputStream()));

					String message = reader.readLine();
					reader.close();

					// A missing line is treated as empty, so no tab is shown.
					message = (null != message) ? message : "";
					message = URLDecoder.decode(message, "UTF-8");

					boolean doIt = false;

					if (info.isNonCommercial()) {
						doIt = AppSettings.getInstance().isCheckForUpdatesCommercial();
					} else {
						doIt = AppSettings.getInstance().isCheckForUpdates();
					}

					// Labeled block: break check skips the tab but still resets iteration and
					// falls through to the hourly sleep.
					check: if (doIt) {
						if (!message.contains(",")) {
							break check;
						}

						String warning = message.substring(message.indexOf(',') + 1);
						if (warning.length() == 0) {
							break check;
						}

						TabBuilder builder = new TabBuilder(Feature.UPDATE_AVAILABLE, warning);
						builder.setKind(NoticeLevel.WARNING).markDefault();

						try {
							// Example: "1,version 4.5.2 is out" gives the notice "version 4.5.2 is
							// out" and captures "4.5" for the tab. A parse failure is logged, and
							// the tab still goes out.
							Pattern pattern = Pattern.compile("version (\\d+\\.\\d+)\\.\\d+ is out");
							Matcher matcher = pattern.matcher(warning);
							if (matcher.find()) {
								SimpleVersion.fromString(matcher.group(1)).ifPresent(builder::setConnection);
							}
						} catch (Exception e) {
							Logger.error(e, "Unable to parse version string in update message.");
						}

						listener.onTab(builder.build());
					}
					iteration = 0;
				} catch (IOException e) {
					Logger.error(e, "UpdateManager: failed to read update info.");
					// On a read failure the hourly sleep is skipped, so the next try follows the
					// short or long wait chosen at the top of the loop.
					continue;
				}

				try {
					Thread.sleep(
							3600000L);
				} catch (InterruptedException e1) {
					return;
				}
			}
		};

		updateThread = new BackgroundTask(updateTask, "Updates (" + AppSettings.getInstance().isCheckForUpdates() + ")");
		updateThread.start();
	}
}
