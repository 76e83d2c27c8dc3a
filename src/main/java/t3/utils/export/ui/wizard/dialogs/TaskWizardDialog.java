package t3.utils.export.ui.wizard.dialogs;

import java.util.Set;

import org.eclipse.swt.widgets.Shell;

import t3.tasks.ui.ImportType;
import t3.utils.export.importer.ImportWizard;
import t3.utils.gui.wizard.ExportWizardDialog;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The dialog in which the user picks the kind of task to start among the given task types.
 * open() answers OK when a task was chosen, CANCEL for the Cancel button and CLOSED when the
 * window was closed, after which the caller gives the focus back through getController().
 */
public class TaskWizardDialog extends ExportWizardDialog {

    /** Return code when the window is closed without a button. */
    public static final int CLOSED = 2;

    private final Controller controller = new Controller();

    public TaskWizardDialog(Shell parentShell, ImportWizard wizard, Set<ImportType> taskTypes) {
        super(parentShell, wizard);
        wizard.setTaskTypes(taskTypes);
    }

    @Override
    protected void handleShellCloseEvent() {
        setReturnCode(CLOSED);
        close();
    }

    public Controller getController() {
        return controller;
    }

    /**
     * Gives the focus back to the editor the dialog was opened from.
     */
    public static class Controller {

        public void restoreFocus(Editor editor) {
            if (WidgetUtils.isDisposed(editor)) {
                return;
            }
            FocusableControl focused = editor.getFocusedControl();
            if (!WidgetUtils.isDisposed(focused)) {
                focused.setFocus();
            }
        }
    }
}
