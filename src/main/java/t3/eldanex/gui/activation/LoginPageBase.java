package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * The end user licence agreement page: the wizard can only go on, or finish, once the user has
 * ticked the box accepting it.
 */
public class LoginPageBase extends WizardPage {

    Button eulaCheckBox;

    public LoginPageBase(String title) {
        super(title);
        setPageComplete(false);
    }

    @Override
    void buildControls(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(30, 30, 30, 0).spacing(0, 15).build());
        composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());

        Label heading = (Label) WidgetUtils.createTextControl(composite, false);
        heading.setText("End User License Agreement");
        heading.setFont(getHeadingFont());

        Label description = (Label) WidgetUtils.createTextControl(composite, false);
        description.setText("Please read the End User License Agreement that came with this program. You can only use it once you accept it.");

        eulaCheckBox = new Button(composite, SWT.CHECK);
        eulaCheckBox.setText("I accept the End User License Agreement");
        eulaCheckBox.addSelectionListener(new LoginPageSelectionListener(this));
    }

    /** The wizard may finish here only once the agreement is accepted. */
    public boolean canFinish() {
        return eulaCheckBox != null && !eulaCheckBox.isDisposed() && eulaCheckBox.getSelection();
    }

    @Nonnull
    @Override
    public PageTitle getPageTitle() {
        return PageTitle.Eula;
    }
}
