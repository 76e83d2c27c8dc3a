package t3.utils.export.ui.wizard.config;

/**
 * Starts the configuration that a view fills in before it opens the export wizard.
 */
public final class ExportWizardBuilder {

    private ExportWizardBuilder() {
    }

    public static ExportConfig createConfig() {
        return new ExportConfig();
    }
}
