/*
 * Builds the closing success screen: a success icon with a warning mark beside a heading, a
 * trial-length line for evaluation licenses only, and below them a notice with a mail link for
 * questions. The page keeps no state of its own. Its only variable text is read from the current
 * license when the controls are built, and it reports the Finish title to the wizard.
 */
package t3.eldanex.gui.activation;

import com.ibm.icu.text.RuleBasedNumberFormat;

import java.util.Locale;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.license.evaluation.EvaluationLicense;
import app.utils.AppInfo;
import app.utils.DocUrls;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class ActivationSuccessInfoPage extends WizardPage {

  public ActivationSuccessInfoPage(String title) {
    super(title);
  }

  @Override void buildControls(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(
        GridLayoutBuilder.create()
            .extendedMargins(30, 30, 30, 0)
            .spacing(0, 15)
            .build()
    );
    composite.setLayoutData(
        GridDataBuilder.create()
            .grab(true, false)
            .build());

    // Two columns: the icon fills the first cell and infoComposite the second, so the heading and
    // trial line sit to the right of the icon.
    Composite textComposite = new Composite(composite, SWT.NONE);
    textComposite.setLayout(
        GridLayoutBuilder.create()
            .numColumns(2)
            .build()
    );
    textComposite.setLayoutData(
        GridDataBuilder.create()
            .grab(true, false)
            .build());

    Label icon = new Label(textComposite, SWT.NONE);
    icon.setImage(IconFactory.getImage(IconName.RegistrationSuccessWithWarning));

    Composite infoComposite = new Composite(textComposite, SWT.NONE);
    infoComposite.setLayout(GridLayoutBuilder.create().build());
    infoComposite.setLayoutData(GridDataBuilder.create().grab(false, true).build());

    Label heading = WidgetUtils.createLabel(infoComposite, false);
    heading.setText("Thank you for activating Studio 3T");
    heading.setFont(getHeadingFont());

    // The cast below is reached only after isEvaluation() is true, so no other license type is
    // cast. With 30 trial days the line reads "Your 30 day full product trial is now active...".
    if (AppInfo.getCurrentLicense().isEvaluation()) {
      Label description = WidgetUtils.createLabel(infoComposite, false);
      description.setText(
          "Your "
              + ((EvaluationLicense) AppInfo.getCurrentLicense()).getTrialDays()
              + " day full product trial is now active. Switch to Free at any time by disabling your trial in the profile area of the Preferences."
      );
    }

    WidgetUtils.fillParent(composite);

    // As the third child of the two-column textComposite, GridLayout starts this link on a new row
    // below the icon and text.
    Link link = new Link(textComposite, SWT.NONE);
    link.setText("You have activated your last available Studio 3T instance. Please note "
        + "that logging into a further VM or machine will mean you are limited to using the Free "
        + "edition only. Please <a href=\"mailto:"
        + DocUrls.CONTACT_SUPPORT_URL
        + "\">contact us</a> if you have any questions."
    );
    WidgetUtils.autoSize(link);
  }

  private String formatOrdinal(int number) {
    RuleBasedNumberFormat formatter = new RuleBasedNumberFormat(Locale.ENGLISH,
        RuleBasedNumberFormat.SPELLOUT);
    return formatter.format(number, "%spellout-ordinal") + " of " + formatter.format(number,
        "%spellout-cardinal");
  }

  /**
   * SuccessPage inherits this, so it is also shown under the Finish title.
   */
  @Override @Nonnull public PageTitle getPageTitle() {
    return PageTitle.Finish;
  }
}
