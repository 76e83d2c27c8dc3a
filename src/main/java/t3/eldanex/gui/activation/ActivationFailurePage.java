/*
 * Builds the wizard page shown after a failed product activation, and fills in the reason each
 * time it is refreshed. buildControls lays out a warning header with a title and an error label,
 * then action links for proxy settings, licence import, troubleshooting and a support report.
 * refresh first checks the activation page's connectivity check. A finished check that failed
 * gives a connection message; otherwise the reason in the current licence status picks the text.
 * buildControls must run before refresh, because refresh writes into the label that buildControls
 * creates.
 */
package t3.eldanex.gui.activation;

import com.google.common.util.concurrent.ListenableFuture;

import java.net.MalformedURLException;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.license.LicenseStatus;
import app.utils.AppInfo;
import app.utils.DocUrls;
import t3.utils.gui.dialogs.support.ProxySettingsDialog;
import t3.utils.gui.dialogs.support.SupportReportGenerator;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class ActivationFailurePage extends WizardPage {

    /**
     * Created in buildControls and rewritten by refresh with the specific reason.
     */
    private Label errorLabel;

    public
    ActivationFailurePage(String name) {
        super(name);
    }

    @Override
    void buildControls(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(30, 30, 30, 0).spacing(0, 15).build());
        composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());

        Composite headerComposite = new Composite(composite, SWT.NONE);
        headerComposite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).build());
        headerComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        Label iconLabel = new Label(headerComposite, SWT.NONE);
        iconLabel.setImage(IconFactory.getImage(IconName.RegistrationWarning));

        Composite textComposite = new Composite(headerComposite, SWT.NONE);
        textComposite.setLayout(GridLayoutBuilder.fillDefaults().verticalSpacing(5).build());
        textComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());

        // createTextControl gives a Label when its flag is false and a Link when it is true, which
        // the casts here and below rely on.
        Label creationFailedLabel = (Label) WidgetUtils.createTextControl(textComposite, false);
        creationFailedLabel.setText("There was a problem activating Studio 3T");
        creationFailedLabel.setFont(getTitleFont());

        errorLabel = (Label) WidgetUtils.createTextControl(textComposite, false);
        errorLabel.setText("We encountered a problem during the product activation. To try again, click Back to restart the process.");

        WidgetUtils.addSeparator(composite);

        ((Label) WidgetUtils.createTextControl(composite, false)).setText("Should the issue persist, please contact your network administrator or try one of the following options:");

        Composite options = new Composite(composite, SWT.NONE);
        options.setLayout(GridLayoutBuilder.fillDefaults().verticalSpacing(5).build());
        addActionLink(options, IconName.CogWheel, "Change network proxy settings", () ->
                ProxySettingsDialog.open(getShell()));
        // An imported licence lets the wizard finish from this page (see ActivationWizard.canFinish).
        addActionLink(options, IconName.CogWheel, "Activate a legacy license", () -> {
            // The buttons are re-evaluated only when the import reports success, so a cancelled or
            // failed import leaves them as they were.
            if (getActivationWizard().importLicense()) {
                getContainer().updateButtons();
            }
        });
        addActionLink(options, IconName.Help, "Troubleshoot activation issues", () ->
                Program.launch(DocUrls.ACTIVATION_TROUBLESHOOTING.getUrl()));

        WidgetUtils.addSeparator(composite);


        Composite logsComposite = new Composite(composite, SWT.NONE);
        logsComposite.setLayout(GridLayoutBuilder.fillDefaults().verticalSpacing(15).build());
        logsComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        Link link = (Link) WidgetUtils.createTextControl(logsComposite, true);
        link.setText("Alternatively, generate the report with the link below and attach it to the <a>technical support request</a> for help.");
        // The listener receives this page and handles clicks on the technical support request
        // anchor.
        link.addSelectionListener(new ConnectivityFailureListener(this));
        addActionLink(logsComposite, IconName.GenerateDocumentation, "Generate report", () -> {
            try {
                // The report generator's checked exceptions are wrapped so that the lambda can
                // throw them, and they leave the listener unchecked.
                SupportReportGenerator.generate(getShell(), null);
            } catch (MalformedURLException | InterruptedException | ExecutionException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public void refresh() {
        // Null means no connection error has been seen, and only then is the licence status
        // consulted.
        String detailedError = null;
        try {
            ListenableFuture<?> statusCheckFuture = getActivationWizard().activationPage.connectivityFuture;
            // A check that is still running is not waited on, so the UI thread does not block here
            // and the licence reason is used instead.
            if (statusCheckFuture.isDone()) {
                // get rethrows a failed check as an ExecutionException, which the catch below
                // turns into the connection message.
                statusCheckFuture.get();
            }
        } catch (Exception e1) {
            detailedError = ": Unable to connect to the authentication server";
        }

        if (detailedError == null) {
            LicenseStatus status = AppInfo.getLicense().getStatus();
            // A reason missing from the switch keeps this empty suffix, which gives the generic
            // sentence the label was built with.
            detailedError = "";

            switch (status.getReason()) {
                case LICENSE_EXPIRED:
                    detailedError = ": License not yet installed or expired";
                    break;
                case USAGE_TOKEN_EXPIRED:
                    detailedError = ": Usage token expired";
                    break;
                case DEPRECATED_LICENSE_TYPE:
                    detailedError = ": Deprecated license type";
                    break;
                case NO_SEAT:
                    detailedError = ": No more seats available";
                    break;
                case DISABLED_BY_USER:
                    detailedError = ": License disabled by user";
                    break;
                case MACHINE_LIMIT_REACHED:
                    detailedError = ": Machine limit reached";
                    break;
                case USAGE_DENIED_UNKNOWN_REASON:
                    detailedError = ": Unknown reason";
                    break;
            }
        }

        // Example: for NO_SEAT the label reads "We encountered a problem during the product
        // activation: No more seats available. To try again, click Back to restart the process."
        errorLabel.setText("We encountered a problem during the product activation"
                +detailedError+". To try again, click Back to restart the process.");
        // Walks up from textComposite through headerComposite to the page composite and lays all
        // of it out again, flushing cached sizes, because the new text can wrap to a different
        // height.
        errorLabel.getParent().getParent().getParent().layout(true, true);
    }

    @Nonnull
    @Override
    public PageTitle getPageTitle() {
        return PageTitle.Finish;
    }
}
