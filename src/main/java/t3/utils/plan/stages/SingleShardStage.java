package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.ShardedStage;
import t3.utils.plan.StageEntry;

/**
 * SINGLE_SHARD stage: the query was sent to one shard only.
 */
public class SingleShardStage extends ShardedStage {

    public SingleShardStage(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        entries.add(new StageEntry("Single shard", getChildren().size() + " shard(s)", getDisplayDocument()));
        return entries;
    }
}
