package t3.utils.gui.collection;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import app.utils.uuid.AppSettings;
import t3.utils.gui.preferences.PreferencePageBase;
import t3.utils.gui.preferences.ValidationResult;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The "Background operations" preferences: how many operations may run in parallel.
 */
public class ParallelOperationsPage extends PreferencePageBase {
    private Spinner maxOperationsSpinner;

    public ParallelOperationsPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        Composite pageComposite = new Composite(parent, SWT.NONE);
        pageComposite.setLayout(GridLayoutBuilder.create().numColumns(2).margins(25, 0).spacing(5, 10).build());
        pageComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        add(() -> {
            Label label = new Label(pageComposite, SWT.NONE);
            String text = "Maximum number of operations running in parallel:";
            label.setText(text);
            return new Pair<String, Control>(text, label);
        });
        maxOperationsSpinner = new Spinner(pageComposite, SWT.BORDER);
        maxOperationsSpinner.setMinimum(1);
        maxOperationsSpinner.setMaximum(100);
        loadSettings();
    }

    @Override
    protected void loadSettings() {
        maxOperationsSpinner.setSelection(AppSettings.getInstance().getMaxNumberBackOps());
    }

    @Override
    public void reload() {
        loadSettings();
    }

    @Override
    protected ValidationResult saveSettings() {
        AppSettings.getInstance().setMaxNumberBackOps(maxOperationsSpinner.getSelection());
        return null;
    }
}
