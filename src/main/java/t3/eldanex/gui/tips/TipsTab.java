package t3.eldanex.gui.tips;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A tab listing the feature tips, each with its title and description.
 */
public final class TipsTab extends WelcomeTabBase {

    public TipsTab(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        refresh();
    }

    @Override
    public void refresh() {
        for (Control c : getChildren()) {
            c.dispose();
        }
        for (FeatureTip tip : FeatureTipGroups.ALL_TIPS) {
            Label title = new Label(this, SWT.NONE);
            title.setText(tip.getTitle());
            title.setFont(getDisplay().getSystemFont());

            Label description = new Label(this, SWT.WRAP);
            description.setText(tip.getDescription());
            GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
            gd.horizontalIndent = 12;
            description.setLayoutData(gd);
        }
        layout(true, true);
    }
}
