package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * EOF stage: the collection or namespace does not exist, so the query returns no documents.
 */
public class EofStage extends InputStage {

    public EofStage(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        entries.add(new StageEntry("End of file", "no documents", getDisplayDocument()));
        return entries;
    }
}
