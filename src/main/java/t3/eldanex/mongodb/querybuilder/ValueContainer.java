package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The part of a criterion row that holds its value editor and its include check box.
 */
class ValueContainer extends Composite
{
    final CriterionPanel panel;

    ValueContainer(CriterionPanel panel) {
        super(panel, SWT.NONE);
        this.panel = panel;
    }
}
