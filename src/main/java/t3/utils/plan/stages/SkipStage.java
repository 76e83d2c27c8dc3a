package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * SKIP stage: drops the given number of documents before passing on the rest.
 */
public class SkipStage extends InputStage {

    public SkipStage(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        entries.add(new StageEntry("Skip", String.valueOf(getDocument().get("skipAmount")), getDisplayDocument()));
        return entries;
    }
}
