package t3.eldanex.gui.profiler;

import java.util.concurrent.Callable;

import app.utils.connman.Connection2;
import t3.eldanex.gui.profiler.model.ProfilerException;
import t3.eldanex.gui.profiler.model.ProfilerFilter;
import t3.eldanex.gui.profiler.model.ProfilerMessage;

/**
 * Reads, off the UI thread, what the profiler tab needs before it loads data: the user's profiler
 * permissions on the database and the profiler's status, or the reason the status is unavailable.
 */
class NodeContentProvider implements Callable<NodeContentProvider> {

    final QueryProfilerTab owner;
    final Connection2 connection;
    final String database;

    byte permissions;
    ProfilerFilter status;
    /** Why the status could not be read; null when it was. */
    ProfilerMessage failure;

    NodeContentProvider(QueryProfilerTab owner) {
        this.owner = owner;
        this.connection = owner.activeConnection;
        this.database = owner.database;
    }

    @Override
    public NodeContentProvider call() {
        permissions = owner.connectionManager.getProfilerPermissions(connection, database);
        try {
            status = owner.connectionManager.getProfilerStatus(connection, database);
        } catch (ProfilerException e) {
            failure = e.getError();
        }
        return this;
    }
}
