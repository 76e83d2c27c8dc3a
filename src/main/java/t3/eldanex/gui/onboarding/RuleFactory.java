package t3.eldanex.gui.onboarding;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.eclipse.swt.widgets.Composite;

import app.utils.AppInfo;
import app.utils.LicenseType;
import app.utils.connman.Connection2;

/**
 * Creates the notification shown while an update downloads, and the feature authorization rules
 * that {@link FeatureRules} registers. An instance describes where a rule tab was opened: its
 * parent, connection, database and collection, so that it can be reopened.
 */
public class RuleFactory {

    private final Composite parent;
    private final Connection2 connection;
    private final String databaseName;
    private final String collectionName;

    public RuleFactory(Composite parent, Connection2 connection, String databaseName, String collectionName) {
        this.parent = parent;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    /**
     * The notification that an update is being downloaded in the background.
     */
    public static FeatureRule create() {
        return new FeatureRule(Feature.UPDATE_DOWNLOADING,
                "The update is being downloaded in the background. You will be asked to install it once it is ready.");
    }

    /** A rule without scope that grants, or denies, everything it is asked about. */
    public static FeatureRule defaultRule(boolean granted) {
        return new FeatureRule(null, () -> granted);
    }

    /** A rule for the scope that grants, or denies, whatever edition is active. */
    public static FeatureRule availabilityRule(RuleSpec spec, boolean granted) {
        return new FeatureRule(spec, () -> granted);
    }

    /** A rule for the scope that grants only while the active edition is the given one. */
    public static FeatureRule editionRule(RuleSpec spec, LicenseType edition) {
        return new FeatureRule(spec, () -> AppInfo.getActiveEdition().getType() == edition);
    }

    /** A rule that grants only while the licence is enabled. */
    public static FeatureRule licenseRule(EditionInfo license) {
        return new FeatureRule(null, license::isEnabled);
    }

    /**
     * A rule that grants only while the licence is enabled and at least the given number of days
     * remain until it expires; a licence without a known expiry date is not granted.
     */
    public static FeatureRule licenseThresholdRule(EditionInfo license, int days) {
        return new FeatureRule(null, () -> {
            LocalDate expiry = license.getExpiryDate();
            return license.isEnabled() && expiry != null
                    && ChronoUnit.DAYS.between(LocalDate.now(), expiry) >= days;
        });
    }

    public Composite getParent() {
        return parent;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }
}
