package t3.tasks;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import eldanex.gui.TabOpener;
import t3.compare2.ComparisonModel;
import t3.utils.export.ExportFormat;
import t3.utils.export.core.ExportSourceType;
import t3.utils.export.core.SerializableExportSource;
import t3.utils.export.dcs.ComparisonSet;
import t3.utils.widgets.tabs.Editor;

/**
 * Runs saved tasks with the main window's tools, from what their tabs saved: a data compare task
 * through the window's comparison runner, an export task in an export tab over its sources.
 */
public final class TaskRunners {

    private TaskRunners() {
    }

    /**
     * Connects the task's source and target connections, then runs its comparisons in the
     * window's editor, titled with the task's name and the time of the run.
     */
    public static void runComparison(TabOpener window, TaskEntry task) {
        ComparisonModel model = ((ComparisonSet) ComparisonSetCodec.decode(ComparisonSetCodec.DCS_UNIT, task.getSettings())).getModel();
        if (model.getRows().isEmpty()) {
            Logger.warn("Task " + task.getName() + " holds no comparisons");
            return;
        }
        Set<UUID> ids = new LinkedHashSet<>(model.getSourceConnectionIds());
        ids.addAll(model.getTargetConnectionIds());
        ids.remove(null);
        Map<UUID, Connection2> connections = new HashMap<>();
        Shell shell = window.getShell();
        shell.getDisplay().asyncExec(() -> {
            for (UUID id : ids) {
                // Each callback comes on the UI thread; the last one starts the comparisons.
                ConnectionManager.getInstance().connectFromId(id, shell, (previous, connection) -> {
                    connections.put(id, connection);
                    if (connections.size() == ids.size()) {
                        window.createCallbacks().startComparisonWithOptions(connected(model.getSourceConnectionIds(), connections),
                                connected(model.getTargetConnectionIds(), connections), model, Editor.forShell(shell), true,
                                task.getName(), Instant.now());
                    }
                });
            }
        });
    }

    private static List<Connection2> connected(List<UUID> ids, Map<UUID, Connection2> connections) {
        return ids.stream().map(connections::get).filter(Objects::nonNull).toList();
    }

    /** Connects the task's source connection, then opens a Migration To SQL tab over its saved collection. */
    public static void openMigrationToSql(TabOpener window, TaskEntry task) {
        Map settings = task.getSettings();
        Shell shell = window.getShell();
        shell.getDisplay().asyncExec(() -> ConnectionManager.getInstance().connectFromId(
                UUID.fromString((String) settings.get("sourceConnectionId")), shell,
                (previous, connection) -> window.openMigrationToSql(connection,
                        List.of(new Pair<>(settings.get("sourceDatabase"), settings.get("sourceCollection"))),
                        window.getTabGroup().getFocusedControl())));
    }

    /** Opens an export tab over the task's saved sources, in its saved format. */
    @SuppressWarnings("unchecked")
    public static void openExport(TabOpener window, TaskEntry task) {
        List<SerializableExportSource> sources = new ArrayList<>();
        for (Map map : (List<Map>) task.getSettings().get("sources")) {
            sources.add(SerializableExportSource.fromMap(ExportSourceType.valueOf((String) map.get("type")), map));
        }
        ExportFormat format = ExportFormat.valueOf((String) task.getSettings().get("format"));
        window.getShell().getDisplay().asyncExec(() -> window.openExportTab(sources, format, null));
    }
}
