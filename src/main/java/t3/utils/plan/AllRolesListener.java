package t3.utils.plan;

import java.util.List;

import org.bson.Document;

import app.utils.CollationConverter;

/**
 * A query plan read from an explain document: its root stage and whether the execution failed.
 */
public class AllRolesListener {
    private final Document document;
    private final PlanStage root;
    private final boolean failed;

    public AllRolesListener(Document document) {
        this.document = document;
        AlwaysShowAuthDbListener context = new AlwaysShowAuthDbListener(document);
        this.root = PlanStage.create(context, document);
        boolean success = (boolean) CollationConverter.getValue(document, List.of("executionStats", "executionSuccess"), Boolean.class, true);
        this.failed = !success || context.hasFailedShard();
    }

    public Document getDocument() {
        return document;
    }

    public PlanStage getRoot() {
        return root;
    }

    public boolean isFailed() {
        return failed;
    }
}
