package t3.reports;

import java.util.function.Supplier;

import app.utils.connman.Connection2;
import t3.schema.SchemaTarget;

/**
 * What a schema report is run against: a connection, database and collection or view, with the
 * query and projection that narrow the documents it reads.
 */
public class Report implements SchemaTarget {

    private Supplier<Connection2> connectionRef = () -> null;
    private boolean view;
    private boolean runOnOpen;
    private String databaseName;
    private String collectionName;
    private String query;
    private String projection;

    public Report() {
    }

    private Report(Connection2 connection, boolean runOnOpen, String databaseName, String collectionName, boolean view) {
        this.connectionRef = () -> connection;
        this.runOnOpen = runOnOpen;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.view = view;
    }

    /** A report on a collection; runOnOpen starts the analysis as soon as the report opens. */
    public static Report create(Connection2 connection, boolean runOnOpen, String databaseName, String collectionName) {
        return new Report(connection, runOnOpen, databaseName, collectionName, false);
    }

    /** A report on a view. */
    public static Report createForTable(Connection2 connection, boolean runOnOpen, String databaseName, String viewName) {
        return new Report(connection, runOnOpen, databaseName, viewName, true);
    }

    public Supplier<Connection2> getConnectionRef() {
        return connectionRef;
    }

    public boolean isView() {
        return view;
    }

    public boolean isRunOnOpen() {
        return runOnOpen;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /** The filter as JSON text, or null for all documents. */
    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /** The projection as JSON text, or null for whole documents. */
    public String getProjection() {
        return projection;
    }

    public void setProjection(String projection) {
        this.projection = projection;
    }
}
