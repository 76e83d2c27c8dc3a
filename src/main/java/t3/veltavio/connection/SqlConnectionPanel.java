package t3.veltavio.connection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.sharing.BookmarkableItem;
import app.utils.connman.CollectionNames;
import app.utils.connman.ConnectionManagerDialog;
import app.utils.connman.ConnectionTreeView;
import app.utils.connman.SqlConnectionHandler;
import app.utils.uuid.AppSettings;
import t3.items.ItemKind;

/**
 * The SQL connection manager window: lists the saved SQL connections and folders of a
 * SqlConnectionHandler and connects to the chosen one.
 */
public class SqlConnectionPanel extends ConnectionManagerDialog {

    private final SqlConnectionHandler handler;
    private final List<String> arguments = new ArrayList<>();

    public SqlConnectionPanel(Shell parentShell, SqlConnectionHandler handler) {
        super(parentShell);
        this.handler = handler;
        setFilters(handler.getActions());
    }

    /** Driver properties (key=value) handed to the connection dialogs opened from this panel. */
    public List<String> getArguments() {
        return new ArrayList<>(arguments);
    }

    @Override
    protected ConnectionTreeView createTreeView(Composite parent) {
        return new ConnectionTreeView(parent, ItemKind.SQL_CONNECTION) {
            @Override
            public CollectionNames toConnection(BookmarkableItem instance) {
                return handler.getTreeManager().resourceFor(instance);
            }
        };
    }

    @Override
    protected String getStateKey() {
        return "SqlConnectionManager";
    }

    @Override
    protected SqlConnectionHandler getManager() {
        return handler;
    }

    @Override
    protected void saveState(Map map, AppSettings settings) {
        settings.setSqlConnectionManagerColumnWidths(new HashMap<>(map));
    }

    @Override
    protected Map loadState(AppSettings settings) {
        return settings.getSqlConnectionManagerColumnWidths();
    }
}
