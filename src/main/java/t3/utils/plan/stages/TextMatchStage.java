package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * TEXT_MATCH stage: drops the documents that do not match the text query.
 */
public class TextMatchStage extends InputStage {

    public TextMatchStage(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        entries.add(new StageEntry("Text match", getName(), getDisplayDocument()));
        Object rejected = getDocument().get("docsRejected");
        if (rejected instanceof Number)
            entries.add(new StageEntry("Documents rejected", String.valueOf(rejected)));
        return entries;
    }
}
