package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.bson.shell.ShellFormatter;
import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * COLLSCAN stage: a full scan of the collection, with the filter it applied and its direction.
 */
public class CollScanStage extends InputStage {

    public CollScanStage(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        entries.add(new StageEntry("Collection scan", getContext().getNamespace() == null ? "" : getContext().getNamespace(), getDisplayDocument()));
        Document filter = getDocument().get("filter", Document.class);
        if (filter != null && !filter.isEmpty())
            entries.add(new StageEntry("Filter", new ShellFormatter().format(filter).text, new Document("filter", filter)));
        String direction = getDocument().getString("direction");
        if (direction != null)
            entries.add(new StageEntry("Direction", direction));
        if (getDocsExamined() >= 0)
            entries.add(new StageEntry("Documents examined", String.valueOf(getDocsExamined())));
        return entries;
    }
}
