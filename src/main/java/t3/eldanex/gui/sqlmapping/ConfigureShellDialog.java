/*
 * Message dialog bound to a MigrationPanel that lets the inherited shell setup run and then
 * replaces the dialog's shell style with a fixed value.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.CustomMessageDialog;

class ConfigureShellDialog extends CustomMessageDialog {

    final MigrationPanel owner;

    ConfigureShellDialog(MigrationPanel owner, Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
        this.owner = owner;
    }

    protected void configureShell(Shell aShell) {
        super.configureShell(aShell);
        // Runs after super.configureShell, so the inherited configuration is applied first and
        // this style value is the last one set.
        setShellStyle(131104);
    }
}
