package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * LIMIT stage: passes on at most the given number of documents.
 */
public class LimitStage extends InputStage {

    public LimitStage(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        entries.add(new StageEntry("Limit", String.valueOf(getDocument().get("limitAmount")), getDisplayDocument()));
        return entries;
    }
}
