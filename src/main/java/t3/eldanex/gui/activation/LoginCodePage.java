/*
 * Lets the user type or paste the code shown in the browser and submits it through the wizard's
 * activation client. Each edit hides the error line and re-evaluates Next. submitActivationCode
 * sets the submitting flag so Next stays disabled until the asynchronous result arrives. On
 * success it marks loginCheckPage as submitted and succeeded, reloads the license and moves on. On
 * failure it shows the error line and logs the cause.
 */
package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.TabOpener;
import app.utils.AppInfo;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

public class LoginCodePage extends WizardPage {

  private Composite contentComposite;
  Text activationCodeText;

  private CLabel errorLabel;
  /**
   * Set to true when a submission starts and reset by the completion callback through
   * WidgetUtils.runAsync. canFlipToNextPage reads it to keep Next disabled while the request is
   * pending.
   */
  private boolean submitting = false;

  public LoginCodePage(String title) {
    super(title);
  }

  @Override void buildControls(Composite parent) {
    contentComposite = new PlaceholderComposite(parent, SWT.NONE);
    contentComposite.setLayout(
        GridLayoutBuilder.create()
            .extendedMargins(30, 30, 30, 0)
            .spacing(0, 15)
            .build()
    );
    contentComposite.setLayoutData(
        GridDataBuilder.create()
            .grab(true, true)
            .build()
    );

    Label heading = WidgetUtils.createLabel(contentComposite, false);
    heading.setText("I am asked to type an activation code");
    heading.setFont(getHeadingFont());

    Label description = WidgetUtils.createLabel(contentComposite, false);
    description.setText(
        "To complete your activation, please type the activation code displayed in your browser window in the box below, then click Next to continue.");

    Composite textComposite = new Composite(contentComposite, SWT.NONE);
    textComposite.setLayout(
        GridLayoutBuilder.create()
            .numColumns(2)
            .build()
    );
    textComposite.setLayoutData(
        GridDataBuilder.create()
            .grab(true, false)
            .build()
    );

    activationCodeText = WidgetFactory.TEXT.create(textComposite);
    activationCodeText.setLayoutData(
        GridDataBuilder.create()
            .grab(true, false)
            .build()
    );
    // An edit clears any earlier error and makes the container re-query canFlipToNextPage, so Next
    // enables as soon as the box is non-empty. errorLabel is created further down, which works
    // because no text is set here before errorLabel exists.
    activationCodeText.addModifyListener(event -> {
      errorLabel.setVisible(false);
      getActivationWizard().getContainer()
          .updateButtons();
    });

    ToolBar toolBar = WidgetFactory.TOOL_BAR.create(textComposite);
    ToolItem pasteButton = new ToolItem(toolBar, SWT.PUSH);
    pasteButton.setImage(IconFactory.getImage(IconName.Paste));
    pasteButton.setToolTipText("Paste");
    pasteButton.addSelectionListener(new PasteListener(this));

    // Stays hidden until a submission fails; only the failure branch of submitActivationCode shows
    // it again.
    errorLabel = new CLabel(contentComposite, SWT.NONE);
    errorLabel.setImage(IconFactory.getImage(IconName.Warning));
    errorLabel.setText("Sorry, something went wrong.\nPlease try to sign in again or contact support.");
    errorLabel.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
    errorLabel.setVisible(false);
  }

  @Override public void refresh() {
    // Lays out the whole widget tree, nested composites included, before the base refresh runs.
    contentComposite.layout(true, true);
    super.refresh();
  }

  @Override public boolean canFlipToNextPage() {
    // Example: an empty box gives false, "AB12" with a submission pending gives false, and "AB12"
    // after the result has arrived gives true.
    return !activationCodeText.getText().isEmpty() && !submitting;
  }

  @Nonnull @Override public PageTitle getPageTitle() {
    return PageTitle.LoginPage;
  }

  @Override public boolean submitActivationCode() {
    // The flag and the button update come before the request starts, so Next cannot trigger a
    // second submission while this one is pending.
    submitting = true;
    errorLabel.setVisible(false);
    getActivationWizard().getContainer().updateButtons();

    getActivationWizard()
        .getActivationClient()
        .awaitAuthCode(activationCodeText.getText().trim())
        .whenComplete((value, error) -> {
      // This runs for both outcomes, so Next becomes usable again after a failure as well as after
      // a success.
      WidgetUtils.runAsync(() -> {
        submitting = false;
        getActivationWizard().getContainer().updateButtons();
      });

      if (error != null) {
        WidgetUtils.runLater(() -> errorLabel.setVisible(true));
        Logger.warn(error);
      } else {
        WidgetUtils.runLater(() -> {
          // These flags make LoginCheckPage.getNextPage route by license type instead of to the
          // failure page.
          getActivationWizard().loginCheckPage.loginSubmitted = true;
          getActivationWizard().loginCheckPage.loginSucceeded = true;
          AppInfo.reloadLicense();
          TabOpener.getCurrent().reinitialize();

          // The jump is skipped when shouldAdvance() declines; for LoginPage the next page is
          // finishPage.
          if (shouldAdvance()) {
            IWizardPage nextPage = getNextPage();
            if (nextPage != null) {
              getContainer().showPage(nextPage);
            }
          }
        });
      }
    });

    // Always false; moving to the next page is done by the completion callback instead.
    return false;
  }
}
