package t3.utils.gui.wizard;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Wizard page whose content a subclass builds in createPageContent, optionally under a header of
 * title and description.
 */
public abstract class BaseWizardPage extends org.eclipse.jface.wizard.WizardPage {

    protected BaseWizardPage(String pageName) {
        super(pageName);
    }

    @Override
    public void createControl(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        content.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        createPageContent(content);
        setControl(content);
    }

    protected abstract void createPageContent(Composite parent);

    /** A bold title over a description line, across the top of the page. */
    protected void createHeader(Composite parent, String title, String description) {
        Composite header = new Composite(parent, SWT.NONE);
        header.setLayout(GridLayoutBuilder.create().margins(15, 10).spacing(0, 5).build());
        header.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        Label titleLabel = new Label(header, SWT.NONE);
        titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        titleLabel.setText(title == null ? "" : title);
        Label descriptionLabel = new Label(header, SWT.WRAP);
        descriptionLabel.setText(description == null ? "" : description);
        descriptionLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    }
}
