package t3.utils.export.ui.wizard.dialog;

import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

import t3.tasks.ui.ImportType;
import t3.utils.export.ui.wizard.ExportOptions;
import t3.utils.export.ui.wizard.ExportRequest;
import t3.utils.export.ui.wizard.ExportWizardState;
import t3.utils.gui.wizard.ExportWizardDialog;

/**
 * The export wizard of the main window: the user chooses the connection, database, collection
 * and format. Finish closes it with EXPORT, after which getRequest() holds the export to run; the
 * chosen connection and collection are also written to the options.
 */
public class ExportWizard extends ExportWizardDialog {

    public static final int EXPORT = 2;

    private final ExportWizardState state;
    private final ExportOptions options;
    private final Set<ImportType> taskTypes;

    public ExportWizard(Shell parentShell, ExportOptions options, Set<ImportType> taskTypes) {
        this(parentShell, options, taskTypes, new ExportWizardState());
    }

    private ExportWizard(Shell parentShell, ExportOptions options, Set<ImportType> taskTypes, ExportWizardState state) {
        super(parentShell, new ExportWizardState.StateWizard(state));
        this.state = state;
        this.options = options;
        this.taskTypes = taskTypes;
    }

    @Override
    protected void finishPressed() {
        if (!taskTypes.contains(ImportType.EXPORT) || !getWizard().performFinish()) {
            return;
        }
        options.setConnectionName(state.getConnection().getName());
        options.setCollectionName(state.getCollectionName().isBlank() ? null : state.getCollectionName().trim());
        setReturnCode(EXPORT);
        close();
    }

    @Override
    public void updateButtons() {
        super.updateButtons();
        if (getButton(IDialogConstants.FINISH_ID) != null) {
            getButton(IDialogConstants.FINISH_ID).setText("Export");
        }
    }

    /** The export to run: the chosen sources in the chosen format. */
    public ExportRequest getRequest() {
        return new ExportRequest(state.getSources(), state.getExportConfig());
    }
}
