package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.CollationConverter;
import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.PlanStage;
import t3.utils.plan.StageEntry;

/**
 * A wrapper such as an aggregation stage ({$group: ...}) that has no stage document of its own:
 * shown as one node named after its key, with the statistics found beside that key.
 */
public class NamedStage extends PlanStage {

    public NamedStage(AlwaysShowAuthDbListener context, String name, Document stage) {
        super(context, stage);
        setName(name);
        setNReturned(((Number)CollationConverter.getValue(stage, List.of("nReturned"), Number.class, -1L)).longValue());
        setExecutionTimeMillis(((Number)CollationConverter.getValue(stage, List.of("executionTimeMillisEstimate"), Number.class, -1L)).longValue());
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        entries.add(new StageEntry("Stage", getName(), getDisplayDocument()));
        if (getNReturned() >= 0)
            entries.add(new StageEntry("Returned", String.valueOf(getNReturned())));
        return entries;
    }
}
