package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * Stage of a kind the diagram has no special view for: shown by its name and returned count.
 */
public class ActionBar extends InputStage {

    public ActionBar(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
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
