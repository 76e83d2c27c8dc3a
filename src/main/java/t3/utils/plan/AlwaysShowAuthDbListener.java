package t3.utils.plan;

import java.util.ArrayDeque;
import java.util.Deque;

import org.bson.Document;

/**
 * State kept while an explain document is parsed into stages: the whole plan, the namespace and
 * shard being read, and whether the stages read belong to a shard that failed.
 */
public class AlwaysShowAuthDbListener {
    private final Document plan;
    private final Deque<String> namespaces = new ArrayDeque<>();
    private String shardName;
    private int failedShardDepth = 0;
    private boolean anyFailed = false;

    public AlwaysShowAuthDbListener(Document plan) {
        this.plan = plan;
    }

    public Document getPlan() {
        return plan;
    }

    public void pushNamespace(String namespace) {
        namespaces.push(namespace);
    }

    /** Does nothing when no namespace is pushed. */
    public void popNamespace() {
        namespaces.poll();
    }

    /** The namespace being read, or null outside any namespace. */
    public String getNamespace() {
        return namespaces.peek();
    }

    public String getShardName() {
        return shardName;
    }

    public void setShardName(String shardName) {
        this.shardName = shardName;
    }

    public void enterFailedShard() {
        failedShardDepth++;
        anyFailed = true;
    }

    public void exitFailedShard() {
        failedShardDepth = Math.max(0, failedShardDepth - 1);
    }

    /** Whether the stages being read belong to a shard whose execution failed. */
    public boolean isInFailedShard() {
        return failedShardDepth > 0;
    }

    /** Whether any shard read so far failed. */
    public boolean hasFailedShard() {
        return anyFailed;
    }
}
