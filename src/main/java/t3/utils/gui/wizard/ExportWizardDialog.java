package t3.utils.gui.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.theming.Theme;

/**
 * The application's wizard dialog: it can be given its size and place before it opens, labels its
 * Next button as the wizard asks, and can paint its background in the theme's colour.
 */
public class ExportWizardDialog extends WizardDialog {
    private final BackgroundStyle backgroundStyle;
    private Point initialSize;
    private Point initialLocation;

    public ExportWizardDialog(Shell parentShell, IWizard wizard) {
        this(parentShell, wizard, BackgroundStyle.NONE, false, true, false);
    }

    /**
     * The rounded corners with shadow and the zoomed title icon are left to the platform's window
     * manager; showHints makes the help button available.
     */
    public ExportWizardDialog(Shell parentShell, IWizard wizard, BackgroundStyle backgroundStyle,
            boolean roundedCornersAndShadow, boolean showHints, boolean zoomIcon) {
        super(parentShell, wizard);
        this.backgroundStyle = backgroundStyle;
        setHelpAvailable(showHints);
    }

    public void setInitialSize(int width, int height) {
        initialSize = new Point(width, height);
    }

    public void setInitialLocation(int x, int y) {
        initialLocation = new Point(x, y);
    }

    @Override
    protected Point getInitialSize() {
        return initialSize != null ? initialSize : super.getInitialSize();
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        return initialLocation != null ? initialLocation : super.getInitialLocation(initialSize);
    }

    @Override
    public Button getButton(int id) {
        return super.getButton(id);
    }

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        if (backgroundStyle == BackgroundStyle.THEMED) {
            getShell().setBackground(Theme.getColor("primary-background"));
        }
        return contents;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control buttonBar = super.createButtonBar(parent);
        if (getWizard() instanceof BaseWizard wizard && buttonBar instanceof Composite bar
                && bar.getLayout() instanceof GridLayout layout) {
            Composite wizardButtons = new Composite(bar, SWT.NONE);
            wizard.createButtonBar(wizardButtons);
            if (wizardButtons.getChildren().length == 0) {
                wizardButtons.dispose();
            } else {
                layout.numColumns++;
                wizardButtons.moveAbove(null);
                // The wizard's own buttons replace the dialog's Cancel.
                Button cancel = getButton(IDialogConstants.CANCEL_ID);
                cancel.setVisible(false);
                ((GridData) cancel.getLayoutData()).exclude = true;
            }
        }
        return buttonBar;
    }

    /** An activation page sends the code it holds first; the wizard moves on only when it may. */
    @Override
    protected void nextPressed() {
        if (!(getCurrentPage() instanceof t3.eldanex.gui.activation.WizardPage page) || page.submitActivationCode()) {
            super.nextPressed();
        }
    }

    @Override
    public void updateButtons() {
        super.updateButtons();
        Button next = getButton(IDialogConstants.NEXT_ID);
        if (next != null && getWizard() instanceof BaseWizard wizard) {
            next.setText(wizard.getNextLabel());
        }
    }
}
