package t3.reports.model;

import t3.reports.Report;

/**
 * A request to show the documents behind part of a report: the report, the database and
 * collection to open, and the filter that selects the documents.
 */
public class ReportBinding {

    private final Report report;
    private final String databaseName;
    private final String collectionName;
    private final Object filter;

    public ReportBinding(Report report, String databaseName, String collectionName, Object filter) {
        this.report = report;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.filter = filter;
    }

    public Report getReport() {
        return report;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /** A {@link org.bson.Document}, some other query object, or null for all documents. */
    public Object getFilter() {
        return filter;
    }
}
