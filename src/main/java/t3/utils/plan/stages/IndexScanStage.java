package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.bson.shell.ShellFormatter;
import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * IXSCAN stage: a scan of an index, with its key pattern, direction and bounds.
 */
public class IndexScanStage extends InputStage {

    public IndexScanStage(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        String indexName = getDocument().getString("indexName");
        entries.add(new StageEntry("Index scan", indexName == null ? "" : indexName, getDisplayDocument()));
        Document keyPattern = getDocument().get("keyPattern", Document.class);
        if (keyPattern != null)
            entries.add(new StageEntry("Key pattern", new ShellFormatter().format(keyPattern).text, new Document("keyPattern", keyPattern)));
        String direction = getDocument().getString("direction");
        if (direction != null)
            entries.add(new StageEntry("Direction", direction));
        Document bounds = getDocument().get("indexBounds", Document.class);
        if (bounds != null)
            entries.add(new StageEntry("Bounds", new ShellFormatter().format(bounds).text, new Document("indexBounds", bounds)));
        if (Boolean.TRUE.equals(getDocument().getBoolean("isMultiKey")))
            entries.add(new StageEntry("Multikey", "yes"));
        if (getKeysExamined() >= 0)
            entries.add(new StageEntry("Keys examined", String.valueOf(getKeysExamined())));
        return entries;
    }
}
