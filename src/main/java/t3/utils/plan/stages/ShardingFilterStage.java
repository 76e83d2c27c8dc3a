package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * SHARDING_FILTER stage: drops orphan documents that belong to another shard.
 */
public class ShardingFilterStage extends InputStage {

    public ShardingFilterStage(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        entries.add(new StageEntry("Sharding filter", getName(), getDisplayDocument()));
        Object chunkSkips = getDocument().get("chunkSkips");
        if (chunkSkips instanceof Number)
            entries.add(new StageEntry("Orphans skipped", String.valueOf(chunkSkips)));
        return entries;
    }
}
