package t3.eldanex.gui.admin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.connman.Connection2;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.tabs.DatabaseTab;

/**
 * Base of the users and roles tabs: a tool bar over a table listing things of one database of a
 * connection; subclasses add the tool bar items and the columns.
 */
abstract class DatabaseTableTab extends DatabaseTab {

    protected final ToolBar toolBar;
    protected final Table table;

    protected DatabaseTableTab(Composite parent, Connection2 connection, String database) {
        super(parent, SWT.NONE, connection, database);
        setLayout(new GridLayout(1, false));

        toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        table = WidgetFactory.buildTable(this, true, true, true, false, true, true, false);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }
}
