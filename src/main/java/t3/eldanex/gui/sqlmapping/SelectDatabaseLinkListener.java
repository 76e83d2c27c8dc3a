package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.veltavio.dialect.SqlSession;

/**
 * The "select a target database" link of the migration panel: offers the databases of the target
 * SQL server in a menu and sets the chosen one on the task.
 */
class SelectDatabaseLinkListener extends MouseAdapter {

    final MigrationPanel owner;

    SelectDatabaseLinkListener(MigrationPanel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent event) {
        showDatabaseMenu(owner, (Control) event.widget);
    }

    /** Without a connected target server there is nothing to offer. */
    static void showDatabaseMenu(MigrationPanel owner, Control anchor) {
        SqlSession session = owner.connectionContext.getSqlSession();
        if (session == null) {
            return;
        }
        Menu menu = new Menu(anchor.getShell(), SWT.POP_UP);
        for (Object name : session.getDatabaseNames()) {
            MenuItem item = new MenuItem(menu, SWT.RADIO);
            item.setText(String.valueOf(name));
            item.setSelection(String.valueOf(name).equals(owner.getExportService().getTargetDatabase()));
            item.addListener(SWT.Selection, e -> owner.getExportService().setTargetDatabase(String.valueOf(name)));
        }
        menu.setLocation(anchor.getDisplay().getCursorLocation());
        menu.setVisible(true);
    }
}
