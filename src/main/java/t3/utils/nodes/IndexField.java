package t3.utils.nodes;

import org.bson.Document;

/**
 * One index of a collection as the server describes it, with whether it is the shard key index
 * created when the collection was sharded.
 */
public class IndexField {

    private final Document spec;
    private final boolean autoSharded;

    public IndexField(Document spec, boolean autoSharded) {
        this.spec = spec;
        this.autoSharded = autoSharded;
    }

    public Document getSpec() {
        return spec;
    }

    public boolean isAutoSharded() {
        return autoSharded;
    }
}
