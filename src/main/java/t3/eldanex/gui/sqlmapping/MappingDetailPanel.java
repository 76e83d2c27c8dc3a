package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Base of the detail panels of a field mapping: a description above label and input rows. The panel
 * loads the values of the mapping set on it and stores every edit back into it.
 */
abstract class MappingDetailPanel extends Composite {

    private Object element;
    private boolean loading;

    MappingDetailPanel(Composite parent, String description) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));
        Label descriptionLabel = new Label(this, SWT.WRAP);
        descriptionLabel.setText(description);
        descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
    }

    protected Control addLabelWidget(Control label) {
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        return label;
    }

    protected Control addInputWidget(Control input) {
        input.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return input;
    }

    protected Object get() {
        return element;
    }

    public void set(Object element) {
        this.element = element;
        loading = true;
        try {
            loadValues();
        } finally {
            loading = false;
        }
    }

    /** Stores the inputs once the user changed one; loading the inputs does not count. */
    protected void markModified() {
        if (!loading && element != null) {
            storeValues();
        }
    }

    protected abstract void loadValues();

    protected abstract void storeValues();
}
