package t3.compare2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

import app.compare.CollectionConfig;
import app.compare.FieldMatchList;
import app.compare.FieldMode;
import app.diff.rows.TreeComparisonRow;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.DatabaseNode;

/**
 * The comparisons of a compare and sync tab: one row per pair of source and target collections,
 * each bound to the tree items it was made from, plus the ids of the tab's connections.
 */
public class ComparisonModel extends SyncContext {

    private final List<TreeComparisonRow> rows;
    /** Row colours, rotated by each new row so that neighbouring pairs differ. */
    private final List<Color> colors = new ArrayList<>(Arrays.asList(
            new Color(255, 236, 179), new Color(200, 230, 201), new Color(187, 222, 251),
            new Color(248, 187, 208), new Color(225, 190, 231), new Color(178, 235, 242),
            new Color(255, 204, 188), new Color(220, 237, 200)));
    private List<UUID> sourceConnectionIds = new ArrayList<>();
    private List<UUID> targetConnectionIds = new ArrayList<>();

    public ComparisonModel() {
        this(new ArrayList<>());
    }

    private ComparisonModel(List<TreeComparisonRow> rows) {
        super(rows);
        this.rows = rows;
    }

    /** The live list of rows; the comparisons table shows it as its input. */
    public List<TreeComparisonRow> getRows() {
        return rows;
    }

    /** Adds a comparison of two collections with the default settings: match on _id, all fields. */
    public TreeComparisonRow addComparison(TreeItem sourceItem, TreeItem targetItem) {
        TreeComparisonRow row = new TreeComparisonRow(sourceItem, "{}", "{}", targetItem, "{}", "{}", true,
                new FieldMatchList(), FieldMode.ALL_FIELDS, new FieldMatchList(), new FieldMatchList(), colors);
        rows.add(row);
        return row;
    }

    public void remove(TreeComparisonRow row) {
        rows.remove(row);
    }

    public TreeComparisonRow findBySource(CollectionNode node) {
        for (TreeComparisonRow row : rows) {
            if (matches(row.getSourceConfig(), node)) {
                return row;
            }
        }
        return null;
    }

    public TreeComparisonRow findByTarget(CollectionNode node) {
        for (TreeComparisonRow row : rows) {
            if (matches(row.getTargetConfig(), node)) {
                return row;
            }
        }
        return null;
    }

    /** Whether a comparison has this database on either side. */
    public boolean containsDatabase(DatabaseNode database) {
        for (TreeComparisonRow row : rows) {
            if (inDatabase(row.getSourceConfig(), database) || inDatabase(row.getTargetConfig(), database)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a comparison has this collection on either side. */
    public boolean containsCollection(CollectionNode collection) {
        return findBySource(collection) != null || findByTarget(collection) != null;
    }

    /** Whether a comparison already maps a collection of the source database to one of the target database. */
    public boolean containsDatabasePair(DatabaseNode sourceDb, DatabaseNode targetDb) {
        for (TreeComparisonRow row : rows) {
            if (inDatabase(row.getSourceConfig(), sourceDb) && inDatabase(row.getTargetConfig(), targetDb)) {
                return true;
            }
        }
        return false;
    }

    public void refreshViewer(TableViewer viewer) {
        if (viewer.getInput() != rows) {
            viewer.setInput(rows);
        } else {
            viewer.refresh();
        }
    }

    /**
     * Binds the rows read from a saved tab to the tree items of their collections, once the trees
     * are loaded; a row whose collections are not found stays unbound (invalid).
     */
    public void restoreItems(TreeViewer sourceTree, TreeViewer targetTree, TableViewer viewer, Composite canvas) {
        for (int i = 0; i < rows.size(); i++) {
            TreeComparisonRow row = rows.get(i);
            if (row.isValid()) {
                continue;
            }
            TreeItem sourceItem = findItem(sourceTree.getTree().getItems(), row.getSourceConfig());
            TreeItem targetItem = findItem(targetTree.getTree().getItems(), row.getTargetConfig());
            if (sourceItem != null && targetItem != null) {
                rows.set(i, new TreeComparisonRow(sourceItem, row.getSourceConfig(), targetItem, row.getTargetConfig(),
                        row.isMatchOnId(), row.getMatchFields(), row.getCompareMode(), row.getComparisonFields(),
                        row.getIgnoredFields(), row.getBatchSize(), row.isNumbersEqual(),
                        row.isCompareFloatsWithTolerance(), row.getFloatComparisonTolerance(), colors,
                        row.isTreatNullAsMissing()));
            }
        }
        refreshViewer(viewer);
        canvas.redraw();
    }

    public List<UUID> getSourceConnectionIds() {
        return sourceConnectionIds;
    }

    public void setSourceConnectionIds(List<UUID> sourceConnectionIds) {
        this.sourceConnectionIds = sourceConnectionIds;
    }

    public List<UUID> getTargetConnectionIds() {
        return targetConnectionIds;
    }

    public void setTargetConnectionIds(List<UUID> targetConnectionIds) {
        this.targetConnectionIds = targetConnectionIds;
    }

    private static TreeItem findItem(TreeItem[] items, CollectionConfig config) {
        for (TreeItem item : items) {
            if (item.getData() instanceof CollectionNode && matches(config, (CollectionNode) item.getData())) {
                return item;
            }
            TreeItem found = findItem(item.getItems(), config);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean matches(CollectionConfig config, CollectionNode node) {
        return node.getConnection() != null && Objects.equals(config.getConnectionId(), node.getConnection().getId())
                && Objects.equals(config.getDatabaseName(), node.getDatabaseName())
                && Objects.equals(config.getCollectionName(), node.getName());
    }

    private static boolean inDatabase(CollectionConfig config, DatabaseNode database) {
        return database.getConnection() != null
                && Objects.equals(config.getConnectionId(), database.getConnection().getId())
                && Objects.equals(config.getDatabaseName(), database.getName());
    }
}
