/*
 * Product-activation wizard dialog whose close() asks the user to confirm. Confirming ends the
 * whole process with status 0. Declining keeps the dialog open.
 */
package eldanex.mongodb.app;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.wizard.BackgroundStyle;
import t3.utils.gui.wizard.ExportWizardDialog;

class ActivationWizardDialog extends ExportWizardDialog {

    ActivationWizardDialog(Shell parent, IWizard page, BackgroundStyle shellBackground,
                           boolean roundedCornersAndShadow, boolean showHints, boolean zoomIcon) {
        super(parent, page, shellBackground, roundedCornersAndShadow, showHints, zoomIcon);
    }

    @Override
    public boolean close() {
        // The confirm dialog is parented on the launcher's main shell rather than on this dialog's
        // own shell.
        boolean result = Dialogs.confirm(
                AppLauncher.mainShell, "Leave product activation",
                "Closing this window will abort the product activation process and close the application. Do you want to leave anyway?",
                IDialogConstants.OK_LABEL
        );

        if (result) {
            System.exit(0);

            return super.close();
        } else {
            // Returning false from close() leaves the JFace dialog open, so the activation wizard
            // carries on.
            return false;
        }
    }
}
