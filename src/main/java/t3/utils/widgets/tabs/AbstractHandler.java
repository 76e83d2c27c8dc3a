package t3.utils.widgets.tabs;

import app.utils.connman.Connection2;
import org.eclipse.swt.widgets.Composite;

/**
 * The content of a tab that works on one database of a connection chosen when it opens.
 */
public abstract class AbstractHandler extends ItemHandler
{
    protected Connection2 connection;

    protected AbstractHandler(Composite parent, int style, Connection2 connection)
    {
        super(parent, style);
        this.connection = connection;
    }

    public Connection2 getSelectedConnection()
    {
        return connection;
    }

    public abstract String getDatabaseName();

    /** The state this tab saves with the session, or null where it saves none. */
    public t3.utils.session.DocumentNode saveState()
    {
        return null;
    }

    /** Records the tab's connection in its saved state, so that a restore reconnects to it. */
    protected void saveConnectionState(t3.utils.session.DocumentNode state)
    {
        if (connection != null) {
            state.put("connectionId", connection.getId().toString());
        }
    }
}
