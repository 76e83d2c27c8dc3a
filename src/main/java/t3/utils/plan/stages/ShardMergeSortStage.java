package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.bson.shell.ShellFormatter;
import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.ShardedStage;
import t3.utils.plan.StageEntry;

/**
 * SHARD_MERGE_SORT stage: merges the sorted results of several shards in sort order.
 */
public class ShardMergeSortStage extends ShardedStage {

    public ShardMergeSortStage(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        entries.add(new StageEntry("Shard merge sort", getChildren().size() + " shard(s)", getDisplayDocument()));
        Document sortPattern = getDocument().get("sortPattern", Document.class);
        if (sortPattern != null)
            entries.add(new StageEntry("Sort", new ShellFormatter().format(sortPattern).text, new Document("sortPattern", sortPattern)));
        return entries;
    }
}
