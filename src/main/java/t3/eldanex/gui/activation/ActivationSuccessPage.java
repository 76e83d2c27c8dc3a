/*
 * Builds the wizard page shown when activation completes with a warning. The header holds an icon
 * and a title, and for an evaluation licence it adds an email link to customer support about use
 * on too many computers. A closing message says the Free edition stays available. For an
 * evaluation licence, that message also gives the length of the trial that is now active.
 */
package t3.eldanex.gui.activation;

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

public class ActivationSuccessPage extends WizardPage {
    public
    ActivationSuccessPage(String name) {
        super(name);
    }

    @Override
    void buildControls(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(30, 30, 30, 0).spacing(0, 15).build());
        composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        Composite headerComposite = new Composite(composite, SWT.NONE);
        headerComposite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).build());
        headerComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        Label iconLabel = new Label(headerComposite, SWT.NONE);
        iconLabel.setImage(IconFactory.getImage(IconName.RegistrationSuccessWithWarning));

        Composite textComposite = new Composite(headerComposite, SWT.NONE);
        textComposite.setLayout(GridLayoutBuilder.fillDefaults().build());
        textComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(false, true).build());

        Label activationComplete = (Label) WidgetUtils.createTextControl(textComposite, false);
        activationComplete.setText("Activation completed with warning");
        activationComplete.setFont(getTitleFont());

        if (AppInfo.getLicense().isEvaluation()) {
            Link link = (Link) WidgetUtils.createTextControl(textComposite, true);
            link.setText("Your license is being used on too many computers. Please <a href=\"mailto:"+DocUrls.SUPPORT_EMAIL+"\">contact our customer support</a> to resolve this issue. ");
            WidgetUtils.enableLinks(link);
        }

        WidgetUtils.addSeparator(composite);
        String usageTokenExpiredMessage;
        if (AppInfo.getLicense().isEvaluation()) {
            // Example: with 14 trial days the text ends "and a 14-day full product trial, which is
            // now active." The cast assumes an evaluation licence is an EvaluationLicense.
            usageTokenExpiredMessage = "In the meantime you still have access to the Free edition of Studio 3T, and a " +
                    ((EvaluationLicense) AppInfo.getLicense()).getTrialDays() + "-day full product trial, which is now active.";
        } else {
            usageTokenExpiredMessage = "In the meantime you still have access to the Free edition of Studio 3T.";
        }
        // Added to headerComposite rather than textComposite, so it takes the next cell of the
        // two-column header grid: the first column of a new row under the icon.
        Label textLabel = (Label) WidgetUtils.createTextControl(headerComposite, false);
        textLabel.setText(usageTokenExpiredMessage);
    }

    @Nonnull
    @Override
    public PageTitle getPageTitle() {
        return PageTitle.Finish;
    }

}
