package t3.utils.export.importer;

import t3.utils.export.wizard.TaskSelection;
import t3.utils.gui.wizard.BaseWizard;

/**
 * Wizard with a single page. It only records which import type was chosen.
 */
public class ImportWizard extends BaseWizard {

    private ImportFormatPage configurePage;

    @Override
    public void addPages() {
        configurePage = new ImportFormatPage();
        appendPage(configurePage);
    }

    /**
     * Finish stays disabled until an import type is chosen on the configure page.
     */
    @Override
    public boolean canFinish() {
        return configurePage.getSelectedFormat() != null;
    }

    @Override
    public boolean performFinish() {
        // Finishing does nothing here. Callers read getImportType afterwards.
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

    /** The chosen import type, as the task that the caller opens. */
    public TaskSelection getSelection() {
        return new TaskSelection(getImportType());
    }
}
