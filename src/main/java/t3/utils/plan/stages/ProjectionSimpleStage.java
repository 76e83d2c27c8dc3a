package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.bson.shell.ShellFormatter;
import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * PROJECTION_SIMPLE stage: applies an inclusion or exclusion of top-level fields.
 */
public class ProjectionSimpleStage extends InputStage {

    public ProjectionSimpleStage(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        entries.add(new StageEntry("Projection", getName(), getDisplayDocument()));
        Document transformBy = getDocument().get("transformBy", Document.class);
        if (transformBy != null)
            entries.add(new StageEntry("Fields", new ShellFormatter().format(transformBy).text, new Document("transformBy", transformBy)));
        return entries;
    }
}
