/*
 * Builds a plan node for a stage that fans out to shards, reading only the stage name, nReturned
 * and executionTimeMillis, then adding one child per shard entry. For each shard it finds that
 * shard's namespace in the context's full plan, sets the shard name and pushes the namespace on
 * the shared context, and builds the shard's stage tree through PlanStage.create, so nested stages
 * are created under that shard's settings.
 */
package t3.utils.plan;

import java.util.List;

import org.bson.Document;

import app.utils.CollationConverter;

public abstract class ShardedStage extends PlanStage {
    
    @Override
    protected void setDisplayDocument(Document displayDocument) {
        // Copying keeps the shards in the raw document; each shard appears as a child node
        // instead.
        Document doc = new Document(displayDocument);
        doc.remove("shards");
        
        super.setDisplayDocument(doc);
    }

    protected ShardedStage(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
        setName(stage.getString("stage"));
        setNReturned(((Number)CollationConverter.getValue(getDocument(), List.of("nReturned"), Number.class, -1L)).longValue());
        // Unlike InputStage, the exact executionTimeMillis key is read, not the estimate.
        setExecutionTimeMillis(((Number)CollationConverter.getValue(getDocument(), List.of("executionTimeMillis"), Number.class, -1L)).longValue());

        // A single shard document takes precedence; the shards list is read only when shard is
        // absent.
        Document shard = (Document)getDocument().get("shard", Document.class);
        if (shard != null) {
            addShard(context, shard);
        }
        else {
            List shards = getDocument().getList("shards", Document.class);
            if (shards != null)
                shards.forEach(d -> addShard(context, (Document)d));
        }
    }

    private void addShard(AlwaysShowAuthDbListener context, Document shard) {
        String shardName = shard.getString("shardName");

        // find the namespace for the winning plan, corresponding to the shard being queried
        String namespace = null;
        // The winning plan's shards list in context.getPlan() is searched by exact shard name and
        // the first match supplies the namespace; a shard absent from that list throws
        // IllegalArgumentException.
        Document winningPlan = (Document)context.getPlan().getEmbedded(List.of("queryPlanner", "winningPlan"), Document.class);
        for (Document shardInfo : winningPlan.getList("shards", Document.class)) {
            if (shardInfo.getString("shardName").equals(shardName)) {
                namespace = shardInfo.getString("namespace");
                break;
            }
        }

        if (namespace == null)
            throw new IllegalArgumentException(String.format("no information on shard \"%s\"", shardName));

        // a failed shard execution is marked in the context while its stages are added
        boolean success = (boolean)CollationConverter.getValue(shard, List.of("executionSuccess"), Boolean.class, true);
        // Passing true as the fallback means only an explicit false marks the shard failed; the
        // same flag decides the matching exitFailedShard in the outer finally.
        if (!success)
            context.enterFailedShard();

        try {
            // push the shard and namespace to the context
            context.setShardName(shardName);
            context.pushNamespace(namespace);

            try {
                Document stages = (Document)shard.get("executionStages", Document.class);
                // fall back to the winning plan when there are no execution stages
                if (stages == null)
                    stages = (Document)shard.get("winningPlan", Document.class);

                addChild(PlanStage.create(context, stages));
            } finally {
                context.popNamespace();
                context.popNamespace();
            }

        } finally {
            if (!success)
                context.exitFailedShard();
        }

    }
}
