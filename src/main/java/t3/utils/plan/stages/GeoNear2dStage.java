package t3.utils.plan.stages;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.bson.shell.ShellFormatter;
import t3.utils.plan.AlwaysShowAuthDbListener;
import t3.utils.plan.InputStage;
import t3.utils.plan.StageEntry;

/**
 * GEO_NEAR_2D stage: finds documents near a point through a 2d index.
 */
public class GeoNear2dStage extends InputStage {

    public GeoNear2dStage(AlwaysShowAuthDbListener context, Document stage) {
        super(context, stage);
    }

    @Override
    public List createStages() {
        List<StageEntry> entries = new ArrayList<>();
        String indexName = getDocument().getString("indexName");
        entries.add(new StageEntry("Geo near (2d)", indexName == null ? "" : indexName, getDisplayDocument()));
        Document keyPattern = getDocument().get("keyPattern", Document.class);
        if (keyPattern != null)
            entries.add(new StageEntry("Key pattern", new ShellFormatter().format(keyPattern).text, new Document("keyPattern", keyPattern)));
        return entries;
    }
}
