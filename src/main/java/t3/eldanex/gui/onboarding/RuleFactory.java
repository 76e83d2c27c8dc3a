package t3.eldanex.gui.onboarding;

import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection2;

/**
 * Creates the notification shown while an update downloads. An instance describes where a rule
 * tab was opened: its parent, connection, database and collection, so that it can be reopened.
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
