package eldanex.mongodb.app;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the name of a new database, starting with the name entered last.
 */
class DatabaseNameDialog extends InputDialog {

    DatabaseNameDialog(Shell parentShell, String initialName) {
        super(parentShell, "Add Database", "Database name:", initialName, null);
    }
}
