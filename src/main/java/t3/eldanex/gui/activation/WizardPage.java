package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.AppInfo;
import t3.eldanex.gui.activationwizard.ActivationWizard;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Base of the activation wizard's pages: builds the page's controls, refreshes it each time it is
 * shown, and offers the fonts and action links the pages share.
 */
public abstract class WizardPage extends org.eclipse.jface.wizard.WizardPage {

    /** The edition in force, which decides what the pages offer. */
    protected final AppInfo licenseChecker = AppInfo.getInstance();

    public WizardPage(String title) {
        super(title);
        setTitle(title);
    }

    /** Fills the page. */
    abstract void buildControls(Composite parent);

    /** The title under which the wizard names this page. */
    @Nonnull
    public abstract PageTitle getPageTitle();

    @Override
    public void createControl(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        page.setLayout(new FillLayout());
        buildControls(page);
        setControl(page);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            refresh();
        }
    }

    /** Brings the page up to date each time it is shown. */
    public void refresh() {
        if (getContainer() != null) {
            getContainer().updateButtons();
        }
    }

    /**
     * Sends an activation code that the page holds; true when the wizard may move on at once.
     * Pages without a code have nothing to send.
     */
    public boolean submitActivationCode() {
        return true;
    }

    /** Whether the wizard should move on from this page: only while it is the page shown. */
    protected boolean shouldAdvance() {
        return getContainer() != null && getContainer().getCurrentPage() == this;
    }

    public ActivationWizard getActivationWizard() {
        return (ActivationWizard) getWizard();
    }

    protected Font getTitleFont() {
        return JFaceResources.getHeaderFont();
    }

    protected Font getHeadingFont() {
        return JFaceResources.getBannerFont();
    }

    /** A row of an optional icon and a link that runs the action. */
    protected Link addActionLink(Composite parent, IconName icon, String text, Runnable action) {
        Composite row = new Composite(parent, SWT.NONE);
        row.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).build());
        row.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        if (icon != null) {
            new Label(row, SWT.NONE).setImage(IconFactory.getImage(icon));
        }
        Link link = new Link(row, SWT.NONE);
        link.setText("<a>" + text + "</a>");
        link.addSelectionListener(new RunnableSelectionListener(this, action));
        return link;
    }

    /** An action link set in the heading font, opening a section of its own. */
    protected Link addSection(Composite parent, IconName icon, String text, Runnable action) {
        Link link = addActionLink(parent, icon, text, action);
        link.setFont(getHeadingFont());
        return link;
    }
}
