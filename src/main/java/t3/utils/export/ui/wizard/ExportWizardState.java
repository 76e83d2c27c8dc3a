package t3.utils.export.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.AppInfo;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.export.ExportFormat;
import t3.utils.export.core.CollectionRef;
import t3.utils.export.core.DatabaseSource;
import t3.utils.export.core.SerializableExportSource;
import t3.utils.export.core.ServerSource;
import t3.utils.gui.wizard.BaseWizard;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * What the general export wizard collects when no source was chosen beforehand: the connection,
 * database and collection to export, as export sources, and the export format.
 */
public class ExportWizardState {

    private final List<SerializableExportSource> sources = new ArrayList<>();
    private ExportFormat format = ExportFormat.JSON;
    private MongoConnectionInfo connection;
    private String databaseName = "";
    private String collectionName = "";

    public List getSources() {
        return sources;
    }

    public ExportFormat getExportConfig() {
        return format;
    }

    public MongoConnectionInfo getConnection() {
        return connection;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /** Whether a connection is chosen and the format may be used with the current licence. */
    public boolean isComplete() {
        return connection != null && (format.getAppFeature() == null || AppInfo.hasFeature(format.getAppFeature()));
    }

    /**
     * Rebuilds the source from the choice: the collection, or the whole database when no
     * collection is named, or the whole server when neither is.
     */
    private void updateSources() {
        sources.clear();
        if (connection == null) {
            return;
        }
        if (databaseName.isBlank()) {
            sources.add(new ServerSource(connection.getId()));
        } else if (collectionName.isBlank()) {
            sources.add(new DatabaseSource(connection.getId(), databaseName.trim()));
        } else {
            sources.add(new CollectionRef(connection.getId(), databaseName.trim(), collectionName.trim()));
        }
    }

    /**
     * The wizard page that edits a state: a combo of the saved connections, the database and
     * collection names and a combo of the export formats.
     */
    public static class SourcePage extends BaseWizardPage {

        private final ExportWizardState state;

        public SourcePage(ExportWizardState state) {
            super("exportSource");
            this.state = state;
            setTitle("Export");
            setDescription("Choose what to export and the export format");
            setPageComplete(false);
        }

        @Override
        protected void createPageContent(Composite parent) {
            createHeader(parent, getTitle(), getDescription());
            Composite form = new Composite(parent, SWT.NONE);
            form.setLayout(GridLayoutBuilder.create().numColumns(2).margins(15, 10).build());
            form.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

            new Label(form, SWT.NONE).setText("Connection:");
            Combo connectionCombo = new Combo(form, SWT.READ_ONLY);
            connectionCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
            List<MongoConnectionInfo> connections = ConnectionManager.getInstance().getConnections();
            for (MongoConnectionInfo connection : connections) {
                connectionCombo.add(connection.getName());
            }

            new Label(form, SWT.NONE).setText("Database:");
            Text databaseText = new Text(form, SWT.BORDER);
            databaseText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
            databaseText.setMessage("all databases");

            new Label(form, SWT.NONE).setText("Collection:");
            Text collectionText = new Text(form, SWT.BORDER);
            collectionText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
            collectionText.setMessage("all collections");

            new Label(form, SWT.NONE).setText("Format:");
            Combo formatCombo = new Combo(form, SWT.READ_ONLY);
            for (ExportFormat f : ExportRequest.FORMATS) {
                formatCombo.add(f.toLongDescription());
            }
            formatCombo.select(0);

            connectionCombo.addListener(SWT.Selection, e -> {
                state.connection = connections.get(connectionCombo.getSelectionIndex());
                changed();
            });
            databaseText.addListener(SWT.Modify, e -> {
                state.databaseName = databaseText.getText();
                changed();
            });
            collectionText.addListener(SWT.Modify, e -> {
                state.collectionName = collectionText.getText();
                changed();
            });
            formatCombo.addListener(SWT.Selection, e -> {
                state.format = ExportRequest.FORMATS[formatCombo.getSelectionIndex()];
                changed();
            });
        }

        private void changed() {
            state.updateSources();
            boolean featureMissing = state.format.getAppFeature() != null && !AppInfo.hasFeature(state.format.getAppFeature());
            setErrorMessage(featureMissing ? state.format.getDescriptionTitle() + " export is not available with the current license" : null);
            setPageComplete(state.isComplete());
        }
    }

    /** The one-page wizard that edits the state. */
    public static final class StateWizard extends BaseWizard {
        private final ExportWizardState state;

        public StateWizard(ExportWizardState state) {
            this.state = state;
            setWindowTitle("Export");
        }

        @Override
        public void addPages() {
            addPage(new SourcePage(state));
        }

        @Override
        public boolean performFinish() {
            return state.isComplete();
        }
    }
}
