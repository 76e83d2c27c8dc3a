package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * SORT_KEY_GENERATOR stage: computes the sort key of each document for a following sort.
 */
public class SortKeyGeneratorStage extends InputStage {

    public SortKeyGeneratorStage(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        entries.add(new StageEntry("Sort key generator", getName(), getDisplayDocument()));
        return entries;
    }
}
