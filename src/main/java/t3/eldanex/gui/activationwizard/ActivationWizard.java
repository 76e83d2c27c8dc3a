/*
 * Builds the activation pages from a license snapshot taken when the wizard is created, and links
 * them through public fields that the page subclasses read to compute Back and Next.
 * startActivation must run before any page asks for the activation client, because it creates the
 * LoginCallback that getActivationClient returns. Finish records the machine id and the accepted
 * EULA version; Cancel exits the process.
 */
package t3.eldanex.gui.activationwizard;

import java.nio.file.Path;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.common.auth.LoginCallback;
import t3.common.license.LicenseChecker;
import t3.common.dialog.LicenseImportDialog;
import t3.eldanex.gui.activation.ActivationFailurePage;
import t3.eldanex.gui.activation.FinishPageBase;
import t3.eldanex.gui.activation.ActivationSuccessInfoPage;
import t3.eldanex.gui.activation.ActivationSuccessPage;
import t3.eldanex.gui.activation.LoginCodePage;
import t3.eldanex.gui.activation.LoginPageBase;
import t3.eldanex.gui.activation.PageTitle;
import t3.eldanex.gui.activation.ProductActivationInfoPage;
import app.utils.AppInfo;
import app.utils.AppPaths;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.wizard.BaseWizard;
import app.utils.uuid.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * Post-install wizard that takes the user through the EULA, login and product activation.
 */
public class ActivationWizard extends BaseWizard {

  /**
   * Read once at construction, so license changes made later, even while the wizard runs, don't
   * change which pages addPages adds or how canFinish branches.
   */
  private final WizardState licenseState = new WizardState();
  private final LicenseChecker licenseHelper = new LicenseChecker();
  public ProductActivationInfoPage activationPage;
  public ActivationFailurePage activationStatusPage;
  public LoginCodePage loginPage;
  public FinishPageBase loginCheckPage;
  ActivationSuccessInfoPage successPage;
  public ActivationSuccessPage finishPage;
  public ActivationFailurePage finishedPage;
  private LoginCallback licenseImport;
  private Button cancelButton;

  @Override
  public String getWindowTitle() {
    return "Studio 3T: Let's get started!";
  }

  @Override
  public void addPages() {

    // Vetoing the Escape traversal stops the Escape key from closing the dialog.
    getShell().addListener(SWT.Traverse, event -> {
      if (event.detail == SWT.TRAVERSE_ESCAPE) {
        event.doit = false;
      }
    });

    LoginPageBase eulaPage = null;

    // the EULA page is only shown while this machine isn't registered yet
    if (!licenseState.hasValidLicense) {
      eulaPage = new LoginPageBase(PageTitle.Eula.getText());
      addPage(eulaPage);
    }

    // With a license that is not registered for this machine, only the EULA page is added, and
    // that page's own canFinish decides Finish. When both flags are set, the error is logged and
    // the full page set is still built.
    if (licenseState.hasValidLicense && licenseState.hasLicense) {
      Logger.error("Post install wizard opened by mistake.");
    } else if (licenseState.hasLicense) return;

    // eulaPage is null when the EULA page was skipped, and this page then has no Back.
    activationPage = new ProductActivationPage(this, PageTitle.ProductActivation.getText(),
        eulaPage);
    addPage(activationPage);
    activationStatusPage = new ActivationStatusPage(this, PageTitle.ProductActivation.getText());
    addPage(activationStatusPage);

    // loginCheckPage must exist before startActivation runs, because startActivation calls
    // checkLogin on it.
    loginCheckPage = new LoginCheckPage(this, PageTitle.LoginPage.getText());
    addPage(loginCheckPage);

    loginPage = new LoginPage(this, PageTitle.LoginPage.getText());
    addPage(loginPage);

    // The three final pages share the Finish title; LoginCheckPage decides which one is shown.
    finishedPage = new FinishedPage(this, PageTitle.Finish.getText());
    addPage(finishedPage);

    successPage = new SuccessPage(this, PageTitle.Finish.getText());
    addPage(successPage);

    finishPage = new FinishPage(this, PageTitle.Finish.getText());
    addPage(finishPage);
  }

  @Override
  public boolean canFinish() {
    // Without a container there is no current page to inspect, so true is returned.
    if (getContainer() != null) {
      final IWizardPage currentPage = getContainer().getCurrentPage();

      // This is the same license state as the early return in addPages, where the EULA page is the
      // only page.
      if (licenseState.hasLicense && !licenseState.hasValidLicense)
        return currentPage instanceof LoginPageBase
            && ((LoginPageBase) currentPage).canFinish();
      else
        return Objects.equals(finishPage, currentPage)
            || Objects.equals(successPage, currentPage)
            || Objects.equals(finishedPage, currentPage)
                && AppInfo.isLicensed();
    } else return true;
  }

  @Override
  public boolean performFinish() {
    completeInstallation();
    return true;
  }

  private void completeInstallation() {
    // Recording the machine id makes WizardState treat this machine as registered on the next
    // start; the EULA accepted on the way is recorded for this version.
    AppSettings.getInstance().setMachineId(AppInfo.getActivationConfig().getMachineId());
    AppSettings.getInstance().acceptEulaVersion(AppInfo.getBuild().asString());
    AppSettings.getInstance().save();
  }

  /**
   * Returns the LicenseChecker, not the WizardState snapshot held in licenseState.
   */
  public LicenseChecker getLicenseState() {
    return licenseHelper;
  }

  public void startActivation() {
    // Each call replaces the callback that getActivationClient returns.
    licenseImport = new LoginCallback();
    loginCheckPage.checkLogin();
  }

  public LoginCallback getActivationClient() {
    // Null until startActivation has run.
    return licenseImport;
  }

  public boolean importLicense() {
    // When the license is managed by an organization, the user only gets an info dialog and the
    // result is false. Otherwise the result is true only when the import dialog returns OK, after
    // the license has been reloaded.
    if (licenseHelper.isManagedByOrganization())
      Dialogs.showInfo(getShell(),
          "Cannot Import a New License",
          "Cannot import a new license! This setting is managed by your organization administrator. Please contact your administrator if your license has expired.");
    else if (new LicenseImportDialog(getShell()).open() == IDialogConstants.OK_ID) {
      AppInfo.reloadLicense();
      return true;
    }
    return false;
  }

  public void deleteLicenseFile() {
    final Path path = AppPaths.getAppDirectory();
    if (!AppSettings.getInstance().isWritable())
      return;
    if (path == null)
      return;

    FileUtils.deleteQuietly(path.toFile());
  }

  // ---------------------------------------------------------------------------------
  // UI
  // ---------------------------------------------------------------------------------

  @Override
  public void createButtonBar(Composite parent) {
    parent.setLayout(GridLayoutBuilder.create().build());

    // This bar holds a single Cancel button with a width hint of 92.
    cancelButton = new Button(parent, SWT.PUSH);
    cancelButton.setLayoutData(GridDataBuilder.create().hint(92, -1).build());
    cancelButton.setText("Cancel");
    cancelButton.addSelectionListener(new CancelButtonListener(this));
  }

  /**
   * cancelButton is assigned only in createButtonBar, so this depends on the button bar having
   * been created first.
   */
  public void setCancelEnabled(boolean enabled) {
    WidgetUtils.setEnabledState(cancelButton, enabled);
  }
}
