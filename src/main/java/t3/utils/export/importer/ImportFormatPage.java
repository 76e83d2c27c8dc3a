/*
 * Builds a wizard page where the user picks one import format and stores that choice for
 * getSelectedFormat. createPageContent adds a header and a format group. For licensed users it
 * also adds an upgrade prompt whose callback rebuilds the page. It then adds one option for each
 * ImportType that the wizard's task types allow. Options whose feature is unavailable are
 * disabled, and the first enabled option is preselected, so a format is set without any user
 * input.
 */
package t3.utils.export.importer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.gui.wizard.BaseWizardPage;

/**
 * Wizard page for selecting the format to import.
 */
public class ImportFormatPage extends BaseWizardPage 
{
    private ImportType selectedFormat;
    
    /**
     * Default ctor.
     */
    public ImportFormatPage()
    {
        super("import_format_page");
        
        this.setTitle("Import format");
        this.setDescription("To start the import process, please select an input format");
    }
    
    @Override protected void createPageContent(final Composite parent) 
    {
        this.getShell().setLayout(t3.utils.widgets.GridLayoutBuilder.create().margins(0, 0).build());
        parent.setLayout(t3.utils.widgets.GridLayoutBuilder.create().margins(0, 0).build());
        
        this.createHeader(parent, this.getTitle(), this.getDescription());

        final t3.utils.export.common.format.selection.FormatGroup formatGroup = new t3.utils.export.common.format.selection.FormatGroup(parent, 0);
        formatGroup.setLayout(t3.utils.widgets.GridLayoutBuilder.create().extendedMargins(15, 15, 0, 6).spacing(-1, 15).build());
        formatGroup.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        
        final boolean licensed = app.utils.AppInfo.getInstance().isLicensed();
        if (licensed)
        {
            // Rebuilds the page content when the prompt reports a change
            new t3.utils.export.upgrade.UpgradePrompt(formatGroup, 
                "enjoy more import formats", 
                () -> {
                    // Every child is disposed first so the rebuild does not stack a second header
                    // and group under the old ones, and layout(true, true) then sizes the new
                    // controls.
                    final Control[] children = parent.getChildren();
                    for (Control child : children)
                    {
                        child.dispose();
                    }
                    createPageContent(parent);
                    parent.layout(true, true);
                });
        }
        
        boolean firstEnabled = false;
        // The set is null when the wizard is not an ImportWizard, and then no type is filtered
        // out.
        final java.util.Set<t3.tasks.ui.ImportType> taskTypes = getWizard() instanceof ImportWizard ? ((ImportWizard)getWizard()).getTaskTypes() : null;
        for(ImportType importType : ImportType.values())
        {
            if (taskTypes != null && !taskTypes.contains(importType.getTaskType()))
            {
                continue;
            }
            String hint = "";
            
            // A type with no required feature is always enabled; otherwise AppInfo must report
            // that feature.
            final boolean enabled = importType.getAppFeature() == null || app.utils.AppInfo.hasFeature(importType.getAppFeature());
            // Only disabled options shown to unlicensed users carry an upgrade hint; all others
            // keep the empty hint.
            if (!licensed && !enabled) 
            {
                hint = app.utils.TextUtils.normalize(app.utils.gui.FeatureText.getUpgradeHint(importType.getAppFeature(), "import-wizard"));
            }
            final t3.utils.export.common.format.selection.FormatOption item = new t3.utils.export.common.format.selection.FormatOption(formatGroup, t3.utils.export.common.format.selection.FormatDescription.builder(importType.getDescriptionTitle(), importType.getDescriptionExtra()).hint(hint).build());
            if (enabled)
            {
                item.onSelected((i) -> {
                    this.selectFormat(importType); 
                });
            }
            else
            {
                item.setEnabled(false);
            }
            
            // If the first type is disabled and the second is enabled, the second is selected,
            // styled and stored; later enabled types are only selected by a click.
            if (!firstEnabled && enabled)
            {
                firstEnabled = true;
                item.setSelected(true);
                item.updateSelectionStyle();
                this.selectFormat(importType);
            }
        }
    }
    
    private void selectFormat(ImportType type)
    {
        this.selectedFormat = type;
    }
    
    /**
     * @return the selected import format
     */
    public ImportType getSelectedFormat()
    {
        // Null before createPageContent runs, and it stays null if no option was enabled.
        return this.selectedFormat;
    }
}
