package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.bson.shell.ShellFormatter;
import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * SORT stage: sorts its input by the sort pattern, in memory.
 */
public class DocsTableViewStateConverter extends InputStage {

    public DocsTableViewStateConverter(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        Document sortPattern = getDocument().get("sortPattern", Document.class);
        entries.add(new StageEntry("Sort", sortPattern == null ? "" : new ShellFormatter().format(sortPattern).text, getDisplayDocument()));
        Object limit = getDocument().get("limitAmount");
        if (limit instanceof Number)
            entries.add(new StageEntry("Limit", String.valueOf(limit)));
        Object memUsage = getDocument().get("memUsage");
        if (memUsage instanceof Number)
            entries.add(new StageEntry("Memory used", memUsage + " bytes"));
        return entries;
    }
}
