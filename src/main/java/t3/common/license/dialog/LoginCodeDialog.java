/*
 * Lets the user paste a login code and passes it to a LoginCallback, keeping the dialog open until
 * the asynchronous check finishes. Pressing OK with a non-blank code disables OK and waits on
 * awaitAuthCode. On success the dialog closes; on failure OK is enabled again and an error line is
 * shown. Cancel follows the default dialog handling.
 */
package t3.common.license.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.common.auth.LoginCallback;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class LoginCodeDialog extends BaseDialog {
    /**
     * Both widgets are created in createDialogArea, so they are null until the dialog has been
     * created.
     */
    private Text codeInput = null;
    private Label errorLabel = null;
    private final LoginCallback loginHandler;

    public LoginCodeDialog(final Shell parentShell, LoginCallback loginHandler) {
        super(parentShell);
        this.loginHandler = loginHandler;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Paste login code here");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(GridLayoutBuilder.swtDefaults().numColumns(1).equalWidth(false).spacing(5, 5).margins(5, 5).build());

        codeInput = new Text(container, SWT.BORDER);
        // align(4, 4) is SWT.FILL in both directions; with grab set, the field takes all free
        // space, and its width hint is 200 pixels.
        codeInput.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, true)
                .hint(200, -1).build());

        errorLabel = new Label(container, SWT.NONE);
        errorLabel.setText("Sorry, something went wrong.\nPlease try to sign in again or contact support.");
        errorLabel.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
        // The error line starts hidden, but GridLayout still reserves its space, so showing it
        // later does not resize the dialog.
        errorLabel.setVisible(false);

        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // OK is handled here without calling super, so the dialog stays open while the code is
        // being checked.
        if (buttonId == IDialogConstants.OK_ID) {
            final String code = codeInput.getText().trim();
            // A blank or whitespace-only code is ignored, and the dialog stays open with OK still
            // enabled.
            if (code.isEmpty()) {
                return;
            }
            final Button button = getButton(IDialogConstants.OK_ID);
            // OK is disabled to block a second submission while the check is pending, and any
            // earlier error is hidden.
            button.setEnabled(false);
            errorLabel.setVisible(false);
            // The completion callback may run off the UI thread, so every widget access is posted
            // to the display with asyncExec.
            loginHandler.awaitAuthCode(code).whenComplete((v, e) -> {
                if (e == null) {
                    WidgetUtils.asyncExec(this::close);
                } else {
                    WidgetUtils.asyncExec(() -> {
                        // The dialog may have been closed, for example by Cancel, before the check
                        // failed; disposed widgets must not be touched.
                        if (button.isDisposed() || errorLabel.isDisposed()) {
                            return;
                        }
                        button.setEnabled(true);
                        errorLabel.setVisible(true);
                    });
                }
            });
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        // The computed initial size becomes the minimum size of the shell.
        getShell().setMinimumSize(getShell().getSize());
    }

}
