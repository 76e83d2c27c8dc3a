package t3.utils.gui.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;

/**
 * Wizard page whose controls a subclass creates in createControls, one under the other.
 */
public abstract class WizardPage extends org.eclipse.jface.wizard.WizardPage {

    protected WizardPage(String pageName) {
        super(pageName);
    }

    @Override
    public void createControl(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        content.setLayout(GridLayoutBuilder.create().build());
        createControls(content);
        setControl(content);
    }

    protected abstract void createControls(Composite parent);
}
