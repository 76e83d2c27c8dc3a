package t3.utils.widgets.tabs;

import app.utils.connman.Connection2;
import org.eclipse.swt.widgets.Composite;

/**
 * The content of a tab bound to a connection that the user may change while it is open.
 */
public abstract class ConnectionComposite extends ItemHandler
{
    private Connection2 connection;

    protected ConnectionComposite(Composite parent, int style, Connection2 connection)
    {
        super(parent, style);
        this.connection = connection;
    }

    public Connection2 getConnection()
    {
        return connection;
    }

    public void setConnection(Connection2 connection)
    {
        this.connection = connection;
    }

    public boolean canSave()
    {
        return false;
    }

    public boolean canRevert()
    {
        return false;
    }
}
