/*
 * Single-page wizard in which the user picks an import format. Finishing does nothing by itself;
 * callers read the choice afterwards through getImportType or getSelection. addPages must run
 * before canFinish or getImportType, since both read configurePage.
 */
package t3.utils.export.importer;

import java.util.Set;

import t3.utils.export.wizard.TaskSelection;
import t3.utils.gui.wizard.BaseWizard;

public class ImportWizard extends BaseWizard {

    private ImportFormatPage configurePage;
    /** The tasks the format page offers; null offers every import kind. */
    private Set<t3.tasks.ui.ImportType> taskTypes;

    @Override
    public void addPages() {
        configurePage = new ImportFormatPage();
        addPage(configurePage);
    }

    @Override
    public boolean canFinish() {
        // Finish becomes available only once a format is selected on the page.
        return configurePage.getSelectedFormat() != null;
    }

    @Override
    public boolean performFinish() {
        // Always accepts; the chosen type is used by the caller after the wizard closes.
        return true;
    }

    @Override
    public String getNextLabel() {
        return "Configure";
    }

    @Override
    public String getWindowTitle() {
        return "Import";
    }

    public ImportType getImportType() {
        return this.configurePage.getSelectedFormat();
    }

    public Set<t3.tasks.ui.ImportType> getTaskTypes() {
        return taskTypes;
    }

    public void setTaskTypes(Set<t3.tasks.ui.ImportType> taskTypes) {
        this.taskTypes = taskTypes;
    }

    /** The chosen import type, as the task that the caller opens. */
    public TaskSelection getSelection() {
        return new TaskSelection(getImportType());
    }
}
