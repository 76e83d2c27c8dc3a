package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * MULTI_ITERATOR stage: reads several iterators one after the other.
 */
public class PreferenceContentProvider extends InputStage {

    public PreferenceContentProvider(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        entries.add(new StageEntry("Multi iterator", getChildren().size() + " input(s)", getDisplayDocument()));
        return entries;
    }
}
