package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A password field with a button that shows or hides the password, and a check box that says
 * whether a password is used at all.
 */
class CredentialsPanel extends Composite {

    final Button selector;
    final Text passwordField;
    final char maskChar;

    CredentialsPanel(Composite parent, String selectorText) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).build());

        selector = new Button(this, SWT.CHECK);
        selector.setText(selectorText);
        selector.setLayoutData(GridDataBuilder.fillDefaults().span(3, 1).build());
        selector.addSelectionListener(new ShowSelectionListener(this));

        new Label(this, SWT.NONE).setText("Password:");
        passwordField = new Text(this, SWT.BORDER | SWT.PASSWORD);
        passwordField.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        maskChar = passwordField.getEchoChar();

        ToolBar toolBar = new ToolBar(this, SWT.FLAT);
        ToolItem toggle = new ToolItem(toolBar, SWT.PUSH);
        toggle.setImage(IconFactory.getImage(IconName.ShowPassword));
        toggle.addSelectionListener(new PasswordVisibilityListener(this, toggle));

        applySelection(false);
    }

    /** The password can be typed only while the check box is selected. */
    void applySelection(boolean selected) {
        selector.setSelection(selected);
        passwordField.setEnabled(selected);
    }
}
