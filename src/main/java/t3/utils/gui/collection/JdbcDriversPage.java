package t3.utils.gui.collection;

import java.nio.file.Paths;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.DocUrls;
import app.utils.uuid.AppSettings;
import t3.utils.gui.preferences.PreferencePageBase;
import t3.utils.gui.preferences.ValidationResult;
import t3.veltavio.AuthSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The "JDBC drivers" preferences: the driver JAR files of the SQL databases whose drivers are not
 * bundled (Oracle, DB2, Sybase).
 */
public class JdbcDriversPage extends PreferencePageBase {
    private Composite pageComposite;
    private Text oracleText;
    private Text db2Text;
    private Text sybaseText;

    public JdbcDriversPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        pageComposite = new Composite(parent, SWT.NONE);
        pageComposite.setLayout(GridLayoutBuilder.create().numColumns(3).margins(25, 0).spacing(5, 10).build());
        pageComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Link link = new Link(pageComposite, SWT.WRAP);
        link.setText("These drivers are not bundled. Download them from the database vendor (see the <a href=\"" + DocUrls.MIGRATION_FROM_SQL.toUrl() + "\">documentation</a>) and select their JAR files here.");
        link.setLayoutData(GridDataBuilder.create().span(3, 1).grab(true, false).hint(450, SWT.DEFAULT).build());
        link.addSelectionListener(new LinkSelectionListener(this, link));
        add(() -> new Pair<String, Control>(link.getText(), link));

        oracleText = addDriverRow("Oracle JDBC driver:");
        db2Text = addDriverRow("DB2 JDBC driver:");
        sybaseText = addDriverRow("Sybase JDBC driver:");
        loadSettings();
    }

    private Text addDriverRow(String labelText) {
        add(() -> {
            Label label = new Label(pageComposite, SWT.NONE);
            label.setText(labelText);
            return new Pair<String, Control>(labelText, label);
        });
        Text text = new Text(pageComposite, SWT.BORDER);
        text.setLayoutData(GridDataBuilder.create().grab(true, false).hint(250, SWT.DEFAULT).build());
        Button browse = new Button(pageComposite, SWT.PUSH);
        browse.setText("Browse...");
        browse.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            FileDialog dialog = new FileDialog(pageComposite.getShell(), SWT.OPEN);
            dialog.setFilterExtensions(new String[] {"*.jar", "*.*"});
            String file = dialog.open();
            if (file != null) {
                text.setText(file);
            }
        }));
        return text;
    }

    @Override
    protected void loadSettings() {
        AppSettings settings = AppSettings.getInstance();
        setText(oracleText, settings::getLastLoadedFileNameOracleJDBC);
        setText(db2Text, settings::getLastLoadedFileNameDB2JDBC);
        setText(sybaseText, settings::getLastLoadedFileNameSybaseJDBC);
    }

    private static void setText(Text text, Supplier<String> value) {
        text.setText(value.get() == null ? "" : value.get());
    }

    @Override
    public void reload() {
        loadSettings();
    }

    @Override
    protected ValidationResult saveSettings() {
        AppSettings settings = AppSettings.getInstance();
        store(oracleText, settings::setLastLoadedFileNameOracleJDBC);
        store(db2Text, settings::setLastLoadedFileNameDB2JDBC);
        store(sybaseText, settings::setLastLoadedFileNameSybaseJDBC);
        loadDrivers();
        return null;
    }

    /** Registers the drivers of the chosen driver files, so that their SQL databases can be used. */
    public static void loadDrivers() {
        AppSettings settings = AppSettings.getInstance();
        loadDriver(AuthSettings.ORACLE_DRIVER, settings.getLastLoadedFileNameOracleJDBC());
        loadDriver(AuthSettings.DB2_DRIVER, settings.getLastLoadedFileNameDB2JDBC());
        loadDriver(AuthSettings.SYBASE, settings.getLastLoadedFileNameSybaseJDBC());
    }

    private static void loadDriver(AuthSettings driver, String file) {
        if (file == null || driver.checkAvailable()) {
            return;
        }
        try {
            driver.loadDriver(Paths.get(file));
        } catch (Exception | LinkageError e) {
            Logger.warn(e, "Could not load the JDBC driver {} from {}", driver.getClassName(), file);
        }
    }

    private static void store(Text text, Consumer<String> setter) {
        String value = text.getText().trim();
        setter.accept(value.isEmpty() ? null : value);
    }
}
