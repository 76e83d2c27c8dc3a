/*
 * Decides whether the app may look for updates, based on the build's update switch, the license
 * type and the user's update settings. For subscription licenses it also reads the Last-Modified
 * date of the updates URL as a UTC day, and the license expiry must not fall before that day.
 * UpdateManager creates one instance with its resolved updates URL.
 */
package app.utils.online.updates;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

import org.pmw.tinylog.Logger;

import t3.common.license.LicenseInfo;
import t3.common.edition.FreeEdition;
import t3.common.license.subscription.SubscriptionLicense;
import app.utils.AppInfo;
import app.utils.UrlUtils;
import app.utils.uuid.AppSettings;

public class UpdateLicenseChecker {
    private String updateCheckUrl;

    public UpdateLicenseChecker(String updateCheckUrl) {
        this.updateCheckUrl = updateCheckUrl;
    }

    public boolean canCheckForUpdates() {
        LicenseInfo licenseInfo = AppInfo.getLicense();

        // The build-level switch overrides every license type and setting.
        if (AppInfo.getBuild().isUpdateDisabled()) {
            return false;
        }

        // A subscription needs the user setting turned on before the network check is made at all.
        if (licenseInfo instanceof SubscriptionLicense) {
            if (!AppSettings.getInstance().isCheckForUpdates()) {
                return false;
            }

            SubscriptionLicense subscriptionLicense = (SubscriptionLicense) licenseInfo;

            return isLicenseValidForBuild(subscriptionLicense);
        } else if (licenseInfo instanceof FreeEdition) {
            // The free edition follows the general setting. Any other license type follows the
            // commercial setting instead.
            return AppSettings.getInstance().isCheckForUpdates();
        } else if (AppSettings.getInstance().isCheckForUpdatesCommercial()){
            // any other licence type
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the connection with 7-second connect and read timeouts and compares only calendar
     * days. For example, an expiry on the same day as the server date passes.
     */
    public boolean isLicenseValidForBuild(SubscriptionLicense subscriptionLicense) {
        try {
            HttpURLConnection con = (HttpURLConnection) UrlUtils.openConnection(updateCheckUrl);

            con.setConnectTimeout(7000);
            con.setReadTimeout(7000);

            // getLastModified returns 0 when the header is absent, which gives 1970-01-01, and any
            // later expiry date passes that.
            LocalDate updateTimestamp = Instant.ofEpochMilli(con.getLastModified()).atOffset(ZoneOffset.UTC).toLocalDate();

            if (subscriptionLicense.getExpiryDate().isAfter(updateTimestamp) ||
                    subscriptionLicense.getExpiryDate().isEqual(updateTimestamp)) {
                return true;
            }
        } catch (IOException e) {
            // A connection or read error only gets logged here, and the method then falls through
            // to false.
            Logger.error("Error checking update timestamp: " + e);
        }

        return false;
    }

    /**
     * Returns true only when the license is neither commercial nor enterprise. The result chooses
     * between the NON_COMM and COMM event variants.
     */
    public boolean isNonCommercialLicense() {
        return !AppInfo.getLicense().isCommercial() && !AppInfo.getLicense().isEnterprise();
    }
}
