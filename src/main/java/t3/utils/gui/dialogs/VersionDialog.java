package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.connman.version.MongoServerVersion;
import t3.utils.widgets.GridDataBuilder;

/**
 * Asks for the MongoDB server version of a connection whose version could not be read, before a
 * version-dependent tool opens.
 */
public class VersionDialog extends BaseDialog {
    private static final String[] VERSIONS = {"3.0", "3.2", "3.4", "3.6", "4.0", "4.2", "4.4", "5.0", "6.0", "7.0", "8.0"};

    private final String action;
    private Combo versionCombo;
    private MongoServerVersion version = MongoServerVersion.DEFAULT;

    public VersionDialog(Shell parent, String action) {
        super(parent, false);
        this.action = action;
        setDialogTitle("MongoDB Server Version");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Label label = new Label(area, SWT.WRAP);
        label.setText("The version of the MongoDB server could not be determined. Please choose the server version to use for "
                + action + ":");
        label.setLayoutData(GridDataBuilder.create().grab(true, false).hint(350, SWT.DEFAULT).build());
        versionCombo = new Combo(area, SWT.DROP_DOWN);
        versionCombo.setItems(VERSIONS);
        // Matches MongoServerVersion.DEFAULT, which getVersion returns until OK is pressed.
        versionCombo.setText("5.0");
        return area;
    }

    @Override
    protected void okPressed() {
        version = MongoServerVersion.parseOr(versionCombo.getText(), MongoServerVersion.DEFAULT);
        super.okPressed();
    }

    /** The version chosen, or the default one before OK was pressed. */
    public MongoServerVersion getVersion() {
        return version;
    }
}
