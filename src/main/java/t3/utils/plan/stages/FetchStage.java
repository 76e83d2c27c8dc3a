package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.bson.shell.ShellFormatter;
import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * FETCH stage: reads the documents that its input stage found, applying any remaining filter.
 */
public class FetchStage extends InputStage {

    public FetchStage(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        entries.add(new StageEntry("Fetch", getContext().getNamespace() == null ? "" : getContext().getNamespace(), getDisplayDocument()));
        Document filter = getDocument().get("filter", Document.class);
        if (filter != null && !filter.isEmpty())
            entries.add(new StageEntry("Filter", new ShellFormatter().format(filter).text, new Document("filter", filter)));
        if (getDocsExamined() >= 0)
            entries.add(new StageEntry("Documents examined", String.valueOf(getDocsExamined())));
        return entries;
    }
}
