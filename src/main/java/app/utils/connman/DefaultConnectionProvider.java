package app.utils.connman;

import java.util.List;

/**
 * The connections stored in the connection manager.
 */
class DefaultConnectionProvider implements ConnectionProvider {
    @Override
    public List getConnections() {
        return ConnectionManager.getInstance().getConnections();
    }
}
