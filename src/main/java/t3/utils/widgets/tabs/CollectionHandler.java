package t3.utils.widgets.tabs;

import java.util.UUID;

import app.utils.CloseRequest;
import app.utils.connman.Connection2;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.NamedDataSource;
import t3.utils.queries.saved.dialogs.SaveTrigger;
import t3.utils.state.DocumentNode;

/**
 * The content of a tab that works on one collection of a connection (or on none yet).
 */
public abstract class CollectionHandler extends ItemHandler implements DataSourceTab
{
    private Connection2 connection;
    // the read-only lock set on the tab; null while the connection's read-only option holds
    private Boolean readOnlyLocked;

    protected CollectionHandler(Composite parent, int style, Connection2 connection)
    {
        super(parent, style);
        this.connection = connection;
    }

    @Override
    public Connection2 getConnection()
    {
        return connection;
    }

    /** Tabs made before their connection is known get it here. */
    public void setConnection(Connection2 connection)
    {
        this.connection = connection;
    }

    public UUID getConnectionId()
    {
        Connection2 c = getConnection();
        return c == null ? null : c.getId();
    }

    @Override
    public String getKey()
    {
        return super.getKey() + ":" + getConnectionId() + "/" + getDatabaseName() + "/" + getCollectionName();
    }

    @Override
    public boolean isResettable()
    {
        return true;
    }

    /** Saves what a restart needs to reopen this tab; tabs without such state save nothing. */
    protected void saveState()
    {
    }

    /** The state a restart reopens this tab from, or null when the tab is not reopened. */
    public DocumentNode serialize()
    {
        return null;
    }

    public boolean isLocked()
    {
        return false;
    }

    public boolean isReadOnlyView()
    {
        return false;
    }

    /** Whether the tab's read-only lock is on; until it is set, the connection's read-only lock decides. */
    public boolean isReadOnlyLocked()
    {
        if (readOnlyLocked != null) {
            return readOnlyLocked;
        }
        Connection2 c = getConnection();
        return c != null && c.getConnectionInfo().isReadOnly();
    }

    public boolean isReadOnly()
    {
        return isReadOnlyLocked();
    }

    /** Turns the tab's read-only lock on. */
    public void lockReadOnly()
    {
        setReadOnlyView(true);
    }

    /** Whether the tab's query leaves the documents' _id out, so that they cannot be told apart for changes; tabs without a projection never do. */
    public boolean isIdProjectedOut()
    {
        return false;
    }

    /** Sets the tab's read-only lock: while it is on, the tab shows its data without changing it. */
    public void setReadOnlyView(boolean readOnly)
    {
        readOnlyLocked = readOnly;
    }

    /** Tells the tab that what it shows changed: its label is drawn again and its state saved. */
    protected void fireStateChanged()
    {
        refreshTab();
        saveState();
    }

    @Override
    public boolean canClose()
    {
        CloseRequest request = new CloseRequest();
        confirmClose(request);
        return !request.vetoed;
    }

    /** Lets the tab veto a close; by default it never does. */
    public void confirmClose(CloseRequest request)
    {
        request.vetoed = false;
    }

    /** Tabs with a query to save override this; by default there is nothing to save. */
    public boolean saveQuery(SaveTrigger trigger)
    {
        return false;
    }

    public boolean isSingleQueryLoaded()
    {
        return false;
    }

    public void loadQuery()
    {
        Logger.info("Tab {} has no queries to load", getClass().getSimpleName());
    }

    public void setDatabaseTitle(String collectionName)
    {
        ComboField tab = getItem();
        if (tab != null) {
            tab.setText(collectionName == null ? getDatabaseName() : getDatabaseName() + "." + collectionName);
        }
    }

    /** Follows a renamed collection; by default only the saved state is refreshed. */
    public void onCollectionRenamed(Connection2 sourceConnection, DatabaseNode databaseNode, NamedDataSource collectionNode, String newName)
    {
        saveState();
    }
}
