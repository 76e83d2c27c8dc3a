package t3.compare.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Projections;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.DocComparator;
import app.compare.FieldMatch;
import app.compare.FieldMatchList;
import app.compare.ui.CompareEditor;
import app.compare.ui.DocumentPair;
import app.diff.rows.DiffEntry;
import app.utils.connman.Connection2;
import app.utils.document.DiffSide;
import t3.compare.DiffQueryBuilder;
import t3.compare2.ComparisonRunner;
import t3.utils.widgets.WidgetUtils;

/**
 * Editor page of one comparison of a compare and sync run: it compares the source collection with
 * the target collection on the runner's executor and then shows the differences in a compare editor.
 */
public class ComparisonView extends Composite {

    private final StackLayout stack = new StackLayout();
    private final ComparisonConfig config;
    private final Connection2 source;
    private final Connection2 target;
    private volatile boolean cancelled;

    private ComparisonView(Composite parent, ComparisonConfig config, String title, Connection2 source, Connection2 target) {
        super(parent, SWT.NONE);
        this.config = config;
        this.source = source;
        this.target = target;
        setLayout(stack);
        Label progress = new Label(this, SWT.NONE);
        progress.setText(title + ": comparing " + describe(config.getSourceConfig()) + " with "
                + describe(config.getTargetConfig()) + "...");
        stack.topControl = progress;
        addDisposeListener(e -> cancelled = true);
    }

    public static ComparisonView create(Composite parent, ComparisonConfig config, String title, Connection2 source,
            Connection2 target, ComparisonRunner runner) {
        ComparisonView view = new ComparisonView(parent, config, title, source, target);
        runner.getExecutor().submit(view::compare);
        return view;
    }

    private void compare() {
        try {
            List<DiffEntry> entries = new ArrayList<>();
            int identical = compareCollections(entries);
            WidgetUtils.asyncExec(this, () -> show(new CompareEditor(this, config, source, target, entries, identical)));
        } catch (Exception e) {
            Logger.error(e, "Comparison failed");
            WidgetUtils.asyncExec(this, () -> {
                Label error = new Label(this, SWT.WRAP);
                error.setText("The comparison failed: " + e.getMessage());
                show(error);
            });
        }
    }

    private void show(org.eclipse.swt.widgets.Control control) {
        if (isDisposed()) {
            control.dispose();
            return;
        }
        stack.topControl.dispose();
        stack.topControl = control;
        layout(true, true);
    }

    /**
     * Pairs the source documents with the target documents by the match fields, batch by batch;
     * adds an entry for each differing pair and each document on one side only, and returns the
     * number of identical pairs.
     */
    private int compareCollections(List<DiffEntry> entries) {
        CollectionConfig sourceConfig = config.getSourceConfig();
        CollectionConfig targetConfig = config.getTargetConfig();
        MongoCollection<Document> sourceCollection = collection(source, sourceConfig);
        MongoCollection<Document> targetCollection = collection(target, targetConfig);
        FieldMatchList matchFields = config.getEffectiveMatchFields();
        int batchSize = config.getBatchSize() > 0 ? config.getBatchSize() : ComparisonConfig.DEFAULT_BATCH_SIZE;
        DocComparator comparator = new DocComparator(config);
        Set<Object> matchedTargets = new HashSet<>();
        int identical = 0;

        try (MongoCursor<Document> cursor = sourceCollection.find(parse(sourceConfig.getFilter()))
                .sort(parse(sourceConfig.getSort())).batchSize(batchSize).iterator()) {
            List<Document> batch = new ArrayList<>();
            while (cursor.hasNext() || !batch.isEmpty()) {
                if (cancelled) {
                    return identical;
                }
                if (cursor.hasNext()) {
                    batch.add(cursor.next());
                    if (batch.size() < batchSize && cursor.hasNext()) {
                        continue;
                    }
                }
                Map<List<Object>, Document> targets = new HashMap<>();
                for (Document doc : targetCollection.find(DiffQueryBuilder.buildQuery(batch,
                        parse(targetConfig.getFilter()), matchFields, config.isTreatNullAsMissing()))) {
                    targets.putIfAbsent(matchKey(doc, matchFields), doc);
                }
                for (Document sourceDoc : batch) {
                    Document targetDoc = targets.remove(matchKey(sourceDoc, matchFields));
                    if (targetDoc == null) {
                        entries.add(new DiffEntry(DiffSide.SOURCE_ONLY, sourceConfig, targetConfig, sourceDoc.get("_id"), null));
                    } else {
                        matchedTargets.add(targetDoc.get("_id"));
                        if (comparator.compare(new DocumentPair(sourceDoc, targetDoc), null, config.getIgnoredFields()).isDiffering()) {
                            entries.add(new DiffEntry(DiffSide.DIFFERING, sourceConfig, targetConfig, sourceDoc.get("_id"),
                                    targetDoc.get("_id")));
                        } else {
                            identical++;
                        }
                    }
                }
                batch.clear();
            }
        }
        for (Document doc : targetCollection.find(parse(targetConfig.getFilter())).projection(Projections.include("_id"))) {
            if (cancelled) {
                break;
            }
            if (!matchedTargets.contains(doc.get("_id"))) {
                entries.add(new DiffEntry(DiffSide.TARGET_ONLY, sourceConfig, targetConfig, null, doc.get("_id")));
            }
        }
        return identical;
    }

    private static List<Object> matchKey(Document doc, FieldMatchList matchFields) {
        List<Object> key = new ArrayList<>();
        for (FieldMatch match : matchFields) {
            key.add(doc.getEmbedded(List.of(match.fieldName.split("\\.")), Object.class));
        }
        return key;
    }

    private static MongoCollection<Document> collection(Connection2 connection, CollectionConfig config) {
        return connection.getMongoClient().getDatabase(config.getDatabaseName()).getCollection(config.getCollectionName());
    }

    private static Document parse(String json) {
        return json == null || json.isBlank() ? new Document() : Document.parse(json);
    }

    private static String describe(CollectionConfig config) {
        return config.getDatabaseName() + "." + config.getCollectionName();
    }
}
