package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.sqlexport.mongomappings.Relationship;

/**
 * Base of the detail panels of a relationship: a description above label and input rows. The panel
 * shows the relationship set on it and writes every edit back to it.
 */
abstract class DetailHeader extends Composite {

    private Relationship relationship;
    private boolean populating;

    DetailHeader(Composite parent, String description) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));
        Label descriptionLabel = new Label(this, SWT.WRAP);
        descriptionLabel.setText(description);
        descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
    }

    protected Control addLabel(Control label) {
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        return label;
    }

    protected Control addInput(Control input) {
        input.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return input;
    }

    public void setRelationship(Relationship relationship) {
        this.relationship = relationship;
        populating = true;
        try {
            populate(relationship);
        } finally {
            populating = false;
        }
    }

    /** Writes the inputs back once the user changed one; filling the inputs does not count. */
    protected void markDirty() {
        if (!populating && relationship != null) {
            apply(relationship);
        }
    }

    protected abstract void populate(Relationship aElement);

    protected abstract void apply(Relationship aElement);
}
