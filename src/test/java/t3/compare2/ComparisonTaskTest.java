package t3.compare2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldMatchList;
import app.compare.FieldMode;
import app.diff.rows.TreeComparisonRow;
import t3.tasks.SavedTask;
import t3.tasks.TaskEntry;
import t3.tasks.TaskStore;
import t3.tasks.ui.CancelListener;
import t3.tasks.ui.ImportType;
import t3.tasks.ui.SaveTaskForm;
import t3.utils.export.dcs.ComparisonSet;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * A saved compare task opens (Tasks > Edit..., File > Load task) as the task with its
 * comparisons, and Save task as stores the tab as a second task beside the first.
 */
class ComparisonTaskTest {

    @Test
    @SuppressWarnings("unchecked")
    void savedTaskOpensWithItsComparisons() {
        Shell shell = new Shell(Display.getDefault());
        UUID connection = UUID.randomUUID();
        ComparisonModel model = new ComparisonModel();
        model.getRows().add(new TreeComparisonRow(new ComparisonConfig(new CollectionConfig(connection, "shop", "orders", "{}", "{}"),
                new CollectionConfig(connection, "shop", "orders_copy", "{}", "{}"), true, new FieldMatchList(), FieldMode.ALL_FIELDS,
                new FieldMatchList(), new FieldMatchList())));
        model.setSourceConnectionIds(new ArrayList<>(List.of(connection)));
        model.setTargetConnectionIds(new ArrayList<>(List.of(connection)));
        SavedTask task = new SavedTask("Orders to copy", new ComparisonSet(model));
        try {
            Editor editor = new Editor(shell, SWT.NONE, null);
            FocusableControl folder = editor.getFocusedControl();
            ComparisonTab2 state = ComparisonTab.openTask(folder, editor.addTab(folder), task, null).toMap();

            assertEquals(task.getId(), state.get("taskId"));
            assertEquals("Orders to copy", state.get("name"));
            List<Map> comparisons = (List<Map>) ((Map) ((Map) state.get("comparisonSet")).get("comparisonSet")).get("comparisons");
            assertEquals("orders_copy", ((Map) comparisons.get(0).get("targetCollectionConfig")).get("collectionName"));
        } finally {
            shell.dispose();
        }
    }

    @Test
    void saveAsStoresASecondTaskBesideTheFirst() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        SavedTask first = new SavedTask("Orders to copy", null);
        first.setType(ImportType.DCS);
        // the tasks file's own tasks are kept, as the store saves all of them
        TaskStore.getInstance().load();
        TaskStore.getInstance().put(first);
        TaskEntry second = null;
        try {
            SaveTaskForm form = new CancelListener().taskId(first.getId()).taskName(first.getName()).taskType(ImportType.DCS)
                    .shell(shell).saveHandler((name, overwrite) -> new SavedTask(name, null)).build();
            // The name dialog is modal: it is answered once it is open.
            display.timerExec(500, () -> {
                for (Shell dialog : display.getShells()) {
                    if ("Save Task".equals(dialog.getText())) {
                        text(dialog).setText("Orders, second");
                        dialog.getDefaultButton().notifyListeners(SWT.Selection, null);
                    }
                }
            });
            assertTrue(form.saveAs());

            second = TaskStore.getInstance().find(null, "Orders, second");
            assertNotEquals(first.getId(), second.getId());
            assertEquals(second.getId(), form.getTaskId());
            assertEquals("Orders to copy", TaskStore.getInstance().find(first.getId(), null).getName());
        } finally {
            TaskStore.getInstance().remove(first);
            if (second != null) {
                TaskStore.getInstance().remove(second);
            }
            shell.dispose();
        }
    }

    private static Text text(Composite parent) {
        for (Control child : parent.getChildren()) {
            Text found = child instanceof Text ? (Text) child : child instanceof Composite ? text((Composite) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
