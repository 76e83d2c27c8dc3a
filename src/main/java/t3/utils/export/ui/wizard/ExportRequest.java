package t3.utils.export.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.AppInfo;
import t3.utils.export.ExportFormat;
import t3.utils.gui.wizard.BaseWizard;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridDataBuilder;

/**
 * The export wizard for sources chosen in the connection tree: it asks for the export format; the
 * caller then starts the export of all the sources in that format.
 */
public class ExportRequest extends BaseWizard {

    static final ExportFormat[] FORMATS = {
            ExportFormat.JSON, ExportFormat.CSV, ExportFormat.SQL, ExportFormat.MONGODUMP, ExportFormat.COLLECTION};

    private final List sources;
    private ExportFormat format = ExportFormat.JSON;

    public ExportRequest(List sources) {
        this.sources = new ArrayList(sources);
        setWindowTitle("Export");
    }

    /** A request whose format is already chosen, as the main window's export wizard makes it. */
    public ExportRequest(List sources, ExportFormat format) {
        this(sources);
        this.format = format;
    }

    @Override
    public void addPages() {
        addPage(new FormatPage());
    }

    @Override
    public boolean canFinish() {
        return !sources.isEmpty() && (format.getAppFeature() == null || AppInfo.hasFeature(format.getAppFeature()));
    }

    @Override
    public boolean performFinish() {
        return canFinish();
    }

    public List getSources() {
        return sources;
    }

    /** The format that the sources are exported in. */
    public ExportFormat getExportConfig() {
        return format;
    }

    /**
     * The single page: how many sources are exported and a combo of formats.
     */
    private final class FormatPage extends BaseWizardPage {

        FormatPage() {
            super("exportFormat");
            setTitle("Export");
            setDescription("Choose the export format");
        }

        @Override
        protected void createPageContent(Composite parent) {
            createHeader(parent, "Export", sources.size() + " source(s) will be exported");
            new Label(parent, SWT.NONE).setText("Format:");
            Combo combo = new Combo(parent, SWT.READ_ONLY);
            combo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            for (ExportFormat f : FORMATS) {
                combo.add(f.toLongDescription());
            }
            combo.select(0);
            combo.addListener(SWT.Selection, e -> {
                format = FORMATS[combo.getSelectionIndex()];
                setErrorMessage(canFinish() ? null : format.getDescriptionTitle() + " export is not available with the current license");
                getContainer().updateButtons();
            });
        }
    }
}
