package t3.welcome.impl;

import app.utils.connman.ConnectionManager;

/**
 * The welcome control of the main window: it is meant for users without saved connections and
 * runs its close action once when closed.
 */
public class ArchiveSourcePage implements t3.welcome.api.ArchiveSourcePage {

    private final ConnectionManager connectionManager;
    private Runnable closeAction;
    private boolean closed;

    public ArchiveSourcePage(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public void setCloseAction(Runnable closeAction) {
        this.closeAction = closeAction;
    }

    /** True while the user has no saved connection, which is when the welcome control is wanted. */
    public boolean isWanted() {
        return !closed && connectionManager.getConnections().isEmpty();
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (closeAction != null) {
            closeAction.run();
        }
    }
}
