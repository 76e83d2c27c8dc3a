/*
 * Shows the introduction to activation: a heading and description, a two-column grid of
 * icon-and-text rows, and a troubleshooting section that jumps to the status page. The second grid
 * row depends on the license checker: the free edition gets a purchase link, any other edition the
 * trial text. Each refresh focuses Next, starts a new activation through the wizard and launches a
 * connectivity check whose future is kept in connectivityFuture. A failed check is only logged.
 */
package t3.eldanex.gui.activation;

import com.google.common.util.concurrent.ListenableFuture;

import javax.annotation.Nonnull;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import t3.common.license.client.LicenseApiClient;
import app.utils.DocUrls;
import app.utils.FutureCallbacks;
import app.utils.gui.PopupFactory;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.wizard.ExportWizardDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class ProductActivationInfoPage extends WizardPage {

  /**
   * Holds only the check from the latest refresh. The task returns null, so only completion or
   * failure carries information.
   */
  public ListenableFuture connectivityFuture;

  public ProductActivationInfoPage(String title) {
    super(title);
  }

  @Override void buildControls(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(
        GridLayoutBuilder.create()
            .spacing(-1, 15)
            .extendedMargins(30, 30, 30, 30)
            .build()
    );
    composite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

    Composite textComposite = new Composite(composite, SWT.NONE);
    textComposite.setLayout(
        GridLayoutBuilder.create()
            .numRows(13)
            .extendedMargins(0, 0, 5, 0)
            .build()
    );
    textComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    Label heading = WidgetUtils.createLabel(textComposite, false);
    heading.setText("Activate your copy of Studio 3T/Studio 3T Free");
    heading.setFont(getHeadingFont());

    Label description = WidgetUtils.createLabel(textComposite, false);
    description.setText(
        "Studio 3T and Studio 3T Free require a simple two steps product activation. The process is as follows:");

    // Two columns: each section adds an icon label and then its text, so each pair fills one row.
    Composite grid = new Composite(composite, SWT.NONE);
    grid.setLayout(
        GridLayoutBuilder.create()
            .numColumns(2)
            .spacing(11, 15)
            .build()
    );
    grid.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    // Account section
    new Label(grid, SWT.NONE).setImage(IconFactory.getImage(IconName.RegistrationGetStartedMan));

    Label manDescription = WidgetUtils.createLabel(grid, false);
    manDescription.setText(
        "You will need your own 3T Account - Create one now for free, or log in with an existing account.");

    WidgetUtils.setSpacing(grid, new Point(2, 1));

    // Picks the second row: the free edition shows the purchase link, and any other edition shows
    // the trial text, which grabs horizontal space.
    if (licenseChecker.isFreeEdition()) {
      // License purchase section
      new Label(grid, SWT.NONE).setImage(
          IconFactory.getImage(IconName.RegistrationGetStartedLicense));

      Link link = new Link(grid, SWT.NONE);
      link.setText(
          "Need a commercial license?\n"
              + "<a href=\""
              + DocUrls.PURCHASE_LICENSE_URL
              + "\">Purchase one here.</a>"
      );

      WidgetUtils.autoSize(link);
    } else {
      // Ultimate trial section
      new Label(grid, SWT.NONE).setImage(
          IconFactory.getImage(IconName.RegistrationGetStartedFireworks));

      Label fireworksDescription = WidgetUtils.createLabel(grid, false);
      fireworksDescription.setText(
          "Enjoy a 30-day trial of Studio 3T Ultimate. You can switch back to Studio 3T Free, or to your purchased edition at any time.");
      fireworksDescription.setLayoutData(
          GridDataBuilder.create()
              .grab(true, false)
              .build()
      );
    }

    // Grabbing vertical space with bottom-left alignment places the troubleshooting link at the
    // foot of the page, under the grid.
    final Composite troubleshootingComposite = new Composite(composite, SWT.NONE);
    troubleshootingComposite.setLayout(PopupFactory.createGridLayout(1));
    troubleshootingComposite.setLayoutData(
        GridDataBuilder.create()
            .grab(false, true)
            .align(SWT.LEFT, SWT.BOTTOM)
            .build());
    // No icon is passed. The action shows activationStatusPage directly, bypassing the normal
    // next-page chain.
    addSection(troubleshootingComposite,
        null,
        "Troubleshooting options",
        () -> getContainer().showPage(getActivationWizard().activationStatusPage));
  }

  @Override public void refresh() {
    ((ExportWizardDialog) getActivationWizard().getContainer()).getButton(IDialogConstants.NEXT_ID)
        .setFocus();
    // Creates a fresh LoginCallback and starts the login check. This has to come before
    // LoginCodePage.submitActivationCode, which reads that callback.
    getActivationWizard().startActivation();

    // The check is submitted as a task and only its future is kept, so refresh does not wait for
    // the result here.
    connectivityFuture = FutureCallbacks.submit(() -> {
      new LicenseApiClient().checkConnectivity(30000);
      return null;
    }, "License Manager connectivity check");

    // Success needs no action; a failure is logged and nothing on the page changes.
    FutureCallbacks.addCallback(connectivityFuture, verified -> {
      // all ok
    }, (error) -> {
      Logger.error(error);
    });
  }

  @Nonnull @Override public PageTitle getPageTitle() {
    return PageTitle.ProductActivation;
  }
}
