package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * SUBPLAN stage: plans each clause of an $or on its own.
 */
public class SubplanStage extends InputStage {

    public SubplanStage(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        entries.add(new StageEntry("Subplan", getChildren().size() + " input(s)", getDisplayDocument()));
        return entries;
    }
}
