package t3.utils.export.ui.wizard.dialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.tasks.TaskEntry;
import t3.tasks.ui.ImportType;
import t3.utils.export.core.SerializableExportSource;
import t3.utils.export.ui.wizard.ExportWizardState;
import t3.utils.gui.wizard.ExportWizardDialog;

/**
 * The general export wizard, opened when nothing exportable is selected: it fills an export
 * state with the sources and format. open() answers OK to export now, CANCEL, or SAVE_AS_TASK
 * when the export is to be kept as a task (getTask()).
 */
public class ExportDialog extends ExportWizardDialog {

    public static final int SAVE_AS_TASK = 2;

    private final ExportWizardState state;
    private final Set<ImportType> taskTypes;

    public ExportDialog(Shell parentShell, ExportWizardState state, Set<ImportType> taskTypes) {
        super(parentShell, new ExportWizardState.StateWizard(state));
        this.state = state;
        this.taskTypes = taskTypes;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        if (taskTypes.contains(ImportType.EXPORT)) {
            createButton(parent, SAVE_AS_TASK, "Save as Task", false);
        }
    }

    @Override
    public void updateButtons() {
        super.updateButtons();
        if (getButton(SAVE_AS_TASK) != null) {
            getButton(SAVE_AS_TASK).setEnabled(state.isComplete());
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == SAVE_AS_TASK) {
            setReturnCode(SAVE_AS_TASK);
            close();
            return;
        }
        super.buttonPressed(buttonId);
    }

    /**
     * The export as a task: its sources, each saved as its map with its source type, and the
     * format.
     */
    public TaskEntry getTask() {
        TaskEntry task = new TaskEntry("Export", ImportType.EXPORT, null);
        List<Map> sources = new ArrayList<>();
        for (Object o : state.getSources()) {
            SerializableExportSource source = (SerializableExportSource) o;
            Map map = source.toMap();
            map.put("type", source.getSourceType().name());
            sources.add(map);
        }
        task.getSettings().put("sources", sources);
        task.getSettings().put("format", state.getExportConfig().name());
        return task;
    }
}
