package t3.eldanex.gui.profiler;

import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.BackgroundTask;
import app.utils.EditionFeature;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.WidgetUtils;

/**
 * Turns the database profiler on or off when the profiler switch is clicked; on success the tab
 * shows the server's new status and reloads, on failure the attempt is logged and reported.
 */
class AlwaysShowAuthDbListener implements Consumer<Boolean> {

    /** Profiles find and aggregation queries, the operations the profiler tab shows. */
    private static final Document PROFILE_FILTER = new Document("op", new Document("$in", List.of("query", "command")));

    final QueryProfilerTab owner;

    AlwaysShowAuthDbListener(QueryProfilerTab owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Boolean enable) {
        if (!AppInfo.checkFeature(owner.getShell(), EditionFeature.QUERY_PROFILER)) {
            return;
        }
        final Connection2 connection = owner.activeConnection;
        final String database = owner.database;
        if (null == connection) {
            return;
        }

        owner.profilerSwitch.setEnabled(false);
        BackgroundTask.loadAsync(
                () -> owner.connectionManager.setProfilerStatus(connection, database, PROFILE_FILTER, enable),
                error -> WidgetUtils.runAsync(() -> {
                    Logger.warn(error, "Query profiler could not be switched " + (enable ? "on" : "off"));
                    if (owner.isDisposed()) return;
                    owner.logProfilerSwitch(enable, error.getMessage());
                    Dialogs.showError(owner.getShell(), "Query Profiler", error.getMessage());
                    owner.updateProfilerSwitch();
                }),
                status -> WidgetUtils.runAsync(() -> {
                    if (owner.isDisposed()) return;
                    owner.profilingStatus = status;
                    owner.updateStatusMessage();
                    owner.updateProfilerSwitch();
                    owner.setControlsEnabled(false);
                    owner.refreshData(false);
                }));
    }
}
