package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * OR stage: merges the results of its input stages, one per clause of an $or.
 */
public class BaseNode extends InputStage {

    public BaseNode(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        entries.add(new StageEntry("Or", getChildren().size() + " input(s)", getDisplayDocument()));
        Object dupsDropped = getDocument().get("dupsDropped");
        if (dupsDropped instanceof Number)
            entries.add(new StageEntry("Duplicates dropped", String.valueOf(dupsDropped)));
        return entries;
    }
}
