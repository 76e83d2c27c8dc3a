package t3.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldMatch;
import app.compare.FieldMatchList;
import app.compare.FieldMode;
import app.compare.MatchType;
import app.diff.rows.TreeComparisonRow;
import t3.compare2.ComparisonModel;
import t3.tasks.ui.ImportType;
import t3.tasks.ui.TasksPanel;
import t3.utils.export.dcs.ComparisonSet;

/**
 * Saved tasks: a data compare task reaches the runner of its kind with its comparisons, as the
 * tasks file keeps them, schedules fire at the minutes their cron fields name, and the context menu
 * of a folder in the tasks panel offers to expand it.
 */
class TaskStoreTest {

    @Test
    void savedCompareTaskReachesItsRunnerWithItsComparisons() {
        UUID source = UUID.randomUUID();
        UUID target = UUID.randomUUID();
        FieldMatchList ignored = new FieldMatchList();
        ignored.addMatch(new FieldMatch("updatedAt", MatchType.ABSOLUTE_PATH));
        ComparisonModel model = new ComparisonModel();
        model.getRows().add(new TreeComparisonRow(new ComparisonConfig(new CollectionConfig(source, "shop", "orders", "{}", null),
                new CollectionConfig(target, "shop", "orders_copy", "{}", null), true, null, FieldMode.ALL_FIELDS, null,
                ignored, 500, true, false, 0.0)));
        model.setSourceConnectionIds(new ArrayList<>(List.of(source)));
        model.setTargetConnectionIds(new ArrayList<>(List.of(target)));

        SavedTask task = new SavedTask("Nightly compare", new ComparisonSet(model));
        task.setType(ImportType.DCS);
        // as the tasks file (JSON) gives the settings back after a restart
        task.setSettings(new Gson().fromJson(new Gson().toJson(task.getSettings()), Map.class));

        List<ComparisonModel> ran = new ArrayList<>();
        TaskStore.getInstance().addRunner(ImportType.JSON_IMPORT, t -> fail("ran by the runner of another kind"));
        TaskStore.getInstance().addRunner(ImportType.DCS, t -> ran.add(
                ((ComparisonSet) ComparisonSetCodec.decode(ComparisonSetCodec.DCS_UNIT, t.getSettings())).getModel()));
        TaskStore.getInstance().run(task, false);

        assertEquals(1, ran.size());
        ComparisonModel loaded = ran.get(0);
        assertEquals(List.of(source), loaded.getSourceConnectionIds());
        assertEquals(List.of(target), loaded.getTargetConnectionIds());
        ComparisonConfig row = loaded.getRows().get(0);
        assertEquals(target, row.getTargetConfig().getConnectionId());
        assertEquals("orders_copy", row.getTargetConfig().getCollectionName());
        assertEquals(500, row.getBatchSize());
        assertTrue(row.isNumbersEqual());
        assertTrue(row.getIgnoredFields().matchesPath("updatedAt"));
    }

    @Test
    void cronFieldsMatchTheirMinutes() {
        LocalDateTime monday = LocalDateTime.of(2026, 12, 14, 9, 30);
        assertTrue(TaskStore.matches("*/15 9-17 * * 1-5", monday));
        assertFalse(TaskStore.matches("*/15 9-17 * * 1-5", monday.plusMinutes(1)));
        assertFalse(TaskStore.matches("*/15 9-17 * * 1-5", monday.minusDays(2)));
        assertTrue(TaskStore.matches("0 8 * * 0", LocalDateTime.of(2026, 12, 13, 8, 0)));
        assertTrue(TaskStore.matches("5/20 * * * *", monday.plusMinutes(15)));
        assertFalse(TaskStore.matches("5/20 * * * *", monday.plusMinutes(20)));
        assertFalse(TaskStore.matches("30 9 * *", monday));
    }

    @Test
    void folderMenuOffersExpandAndCollapse() {
        TaskEntry folder = new TaskEntry("Nightly", ImportType.FOLDER, null);
        TaskStore.getInstance().put(folder);
        TaskStore.getInstance().put(new TaskEntry("Copy orders", ImportType.JSON_IMPORT, folder.getId()));
        Shell shell = new Shell(Display.getDefault());
        try {
            TasksPanel panel = new TasksPanel(shell);
            Tree tree = null;
            for (Control child : panel.getChildren()) {
                if (child instanceof Tree t) {
                    tree = t;
                }
            }
            for (TreeItem item : tree.getItems()) {
                if (item.getData() == folder) {
                    tree.setSelection(item);
                }
            }
            tree.getMenu().notifyListeners(SWT.Show, new Event());
            List<String> labels = Arrays.stream(tree.getMenu().getItems()).map(MenuItem::getText).toList();
            assertTrue(labels.containsAll(List.of("&Expand all folders", "&Collapse all folders")), labels.toString());
        } finally {
            shell.dispose();
            TaskStore.getInstance().remove(folder);
        }
    }
}
