package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.bson.shell.ShellFormatter;
import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * TEXT stage: a text search through a text index, with the terms it looked for.
 */
public class TextStage extends InputStage {

    public TextStage(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        String indexName = getDocument().getString("indexName");
        entries.add(new StageEntry("Text search", indexName == null ? "" : indexName, getDisplayDocument()));
        Document parsed = getDocument().get("parsedTextQuery", Document.class);
        if (parsed != null)
            entries.add(new StageEntry("Query", new ShellFormatter().format(parsed).text, new Document("parsedTextQuery", parsed)));
        return entries;
    }
}
