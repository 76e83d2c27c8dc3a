package t3.eldanex.gui.activation;

import java.util.concurrent.CancellationException;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.common.auth.AuthManager;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * The page shown while the user signs in: it starts the sign-in, records how it ended and then
 * moves the wizard on to the page that the outcome leads to.
 */
public class FinishPageBase extends WizardPage {

    public volatile boolean loginSubmitted;
    public volatile boolean loginSucceeded;

    public FinishPageBase(String title) {
        super(title);
    }

    @Override
    void buildControls(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(30, 30, 30, 0).spacing(0, 15).build());
        composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());

        Label heading = (Label) WidgetUtils.createTextControl(composite, false);
        heading.setText("Sign in to your account");
        heading.setFont(getHeadingFont());

        Label description = (Label) WidgetUtils.createTextControl(composite, false);
        description.setText("Please complete the sign-in in your browser. The activation goes on once you have signed in.");
        addActionLink(composite, null, "I am asked to type an activation code", () -> getContainer().showPage(getActivationWizard().loginPage));
    }

    /** Starts the sign-in with the wizard's activation callback. */
    public void checkLogin() {
        loginSubmitted = false;
        loginSucceeded = false;
        new AuthManager().signIn(getActivationWizard().getActivationClient()).whenComplete((session, error) -> {
            // A sign-in that the next one ended (AuthManager.signIn) leaves the outcome to that one.
            if (error != null && error.getCause() instanceof CancellationException) {
                return;
            }
            if (error != null) {
                Logger.warn(error, "Sign-in failed");
            }
            WidgetUtils.runLater(() -> {
                loginSubmitted = true;
                loginSucceeded = error == null;
                showOutcome();
            });
        });
    }

    /** A sign-in that ended before this page was shown moves the wizard on once it is. */
    @Override
    public void refresh() {
        super.refresh();
        if (loginSubmitted) {
            WidgetUtils.runLater(this::showOutcome);
        }
    }

    private void showOutcome() {
        if (getContainer() == null) {
            return;
        }
        getContainer().updateButtons();
        if (shouldAdvance()) {
            IWizardPage nextPage = getNextPage();
            if (nextPage != null) {
                getContainer().showPage(nextPage);
            }
        }
    }

    @Override
    public boolean canFlipToNextPage() {
        return loginSubmitted && super.canFlipToNextPage();
    }

    @Nonnull
    @Override
    public PageTitle getPageTitle() {
        return PageTitle.LoginPage;
    }
}
