package t3.utils.plan;

import org.bson.Document;

import app.utils.connman.MongoConnectionInfo;

/**
 * The outcome of an explain: the server's explain document and the connection it ran on; the
 * parsed plan is built on first use.
 */
public class ExplainResult {
    private final Document plan;
    private final MongoConnectionInfo connectionInfo;
    private AllRolesListener queryPlan;

    public ExplainResult(Document plan, MongoConnectionInfo connectionInfo) {
        this.plan = plan;
        this.connectionInfo = connectionInfo;
    }

    public static ExplainResult create(Document plan, MongoConnectionInfo connectionInfo) {
        return new ExplainResult(plan, connectionInfo);
    }

    /** The explain document as the server returned it. */
    public Document getPlan() {
        return plan;
    }

    public MongoConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public AllRolesListener getQueryPlan() {
        if (queryPlan == null)
            queryPlan = new AllRolesListener(plan);
        return queryPlan;
    }
}
