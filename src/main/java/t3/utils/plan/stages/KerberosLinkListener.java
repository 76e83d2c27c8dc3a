package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.ShardedStage;
import t3.utils.plan.StageEntry;

/**
 * SHARD_MERGE stage: merges the results of several shards.
 */
public class KerberosLinkListener extends ShardedStage {

    public KerberosLinkListener(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        entries.add(new StageEntry("Shard merge", getChildren().size() + " shard(s)", getDisplayDocument()));
        return entries;
    }
}
