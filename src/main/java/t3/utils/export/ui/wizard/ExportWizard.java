package t3.utils.export.ui.wizard;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import app.utils.AppInfo;
import t3.utils.export.ExportFormat;
import t3.utils.export.core.ExportDataSource;
import t3.utils.export.ui.wizard.config.ExportConfig;
import t3.utils.gui.wizard.BaseWizard;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The export wizard of a documents view: the user picks one of the sources the view offers and
 * the export format; after Finish the choice opens an export tab.
 */
public class ExportWizard extends BaseWizard {

    /** The formats offered; a format whose edition feature is missing is shown but not accepted. */
    private static final ExportFormat[] FORMATS = {
            ExportFormat.JSON, ExportFormat.CSV, ExportFormat.SQL, ExportFormat.MONGODUMP, ExportFormat.COLLECTION};

    private final ExportConfig config;
    private final List<ExportDataSource> sources;
    private int sourceIndex;
    private ExportFormat format = ExportFormat.JSON;
    private ExportDataSource chosenSource;
    private ExportFormat chosenFormat;

    public ExportWizard(ExportConfig config) {
        this.config = config;
        this.sources = config.getAvailableSources();
        setWindowTitle("Export");
    }

    @Override
    public void addPages() {
        addPage(new SourcePage());
    }

    @Override
    public boolean canFinish() {
        return !sources.isEmpty() && isAllowed(format);
    }

    @Override
    public boolean performFinish() {
        chosenSource = sources.get(sourceIndex);
        chosenFormat = format;
        return true;
    }

    /** The source chosen on Finish. */
    public ExportDataSource getSourceConfig() {
        return chosenSource;
    }

    /** The format chosen on Finish. */
    public ExportFormat getTargetConfig() {
        return chosenFormat;
    }

    public ExportConfig getConfig() {
        return config;
    }

    private static boolean isAllowed(ExportFormat format) {
        return format.getAppFeature() == null || AppInfo.hasFeature(format.getAppFeature());
    }

    /**
     * The single page: one radio button per offered source and a combo of formats.
     */
    private final class SourcePage extends BaseWizardPage {

        SourcePage() {
            super("exportSource");
            setTitle("Export");
            setDescription("Choose what to export and the export format");
        }

        @Override
        protected void createPageContent(Composite parent) {
            createHeader(parent, "Export", "Choose what to export and the export format");
            Group sourceGroup = new Group(parent, SWT.NONE);
            sourceGroup.setText("Source");
            sourceGroup.setLayout(GridLayoutBuilder.create().build());
            sourceGroup.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            for (int i = 0; i < sources.size(); i++) {
                final int index = i;
                ExportDataSource source = sources.get(i);
                Button button = new Button(sourceGroup, SWT.RADIO);
                button.setText(source.getTypeName() + " - " + source.toCompactString());
                button.setToolTipText(source.getDescription());
                button.setSelection(i == sourceIndex);
                button.addListener(SWT.Selection, e -> {
                    if (button.getSelection()) {
                        sourceIndex = index;
                    }
                });
            }

            Group formatGroup = new Group(parent, SWT.NONE);
            formatGroup.setText("Format");
            formatGroup.setLayout(GridLayoutBuilder.create().build());
            formatGroup.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            Combo combo = new Combo(formatGroup, SWT.READ_ONLY);
            for (ExportFormat f : FORMATS) {
                combo.add(f.toLongDescription());
            }
            combo.select(0);
            combo.addListener(SWT.Selection, e -> {
                format = FORMATS[combo.getSelectionIndex()];
                setErrorMessage(isAllowed(format) ? null : format.getDescriptionTitle() + " export is not available with the current license");
                getContainer().updateButtons();
            });
        }
    }
}
