package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.bson.shell.ShellFormatter;
import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * COUNT_SCAN stage: a count answered from an index alone, with the index and its key pattern.
 */
public class AuthSettings extends InputStage {

    public AuthSettings(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        String indexName = getDocument().getString("indexName");
        entries.add(new StageEntry("Count scan", indexName == null ? "" : indexName, getDisplayDocument()));
        Document keyPattern = getDocument().get("keyPattern", Document.class);
        if (keyPattern != null)
            entries.add(new StageEntry("Key pattern", new ShellFormatter().format(keyPattern).text, new Document("keyPattern", keyPattern)));
        if (getKeysExamined() >= 0)
            entries.add(new StageEntry("Keys examined", String.valueOf(getKeysExamined())));
        return entries;
    }
}
