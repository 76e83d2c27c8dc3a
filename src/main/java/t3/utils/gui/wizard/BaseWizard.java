package t3.utils.gui.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the application's wizards; the dialog shows getNextLabel() on its Next button.
 */
public abstract class BaseWizard extends Wizard {

    /** Text of the Next button. */
    public String getNextLabel() {
        return IDialogConstants.NEXT_LABEL;
    }

    /**
     * Fills the composite that the dialog puts left of its buttons with the wizard's own controls;
     * a wizard that adds none gets no such composite.
     */
    public void createButtonBar(Composite parent) {
    }
}
