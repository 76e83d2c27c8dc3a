package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * IDHACK stage: a lookup of one document by its _id.
 */
public class IdHackStage extends InputStage {

    public IdHackStage(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        entries.add(new StageEntry("Lookup by _id", getContext().getNamespace() == null ? "" : getContext().getNamespace(), getDisplayDocument()));
        if (getKeysExamined() >= 0)
            entries.add(new StageEntry("Keys examined", String.valueOf(getKeysExamined())));
        if (getDocsExamined() >= 0)
            entries.add(new StageEntry("Documents examined", String.valueOf(getDocsExamined())));
        return entries;
    }
}
