/*
 * An SWT composite that keeps a reference to the AdvancedOptionsPane it was built for, passing its
 * parent and style straight to Composite.
 */
package t3.utils.gui.collection;

import org.eclipse.swt.widgets.Composite;

public class AdvancedOptionsComposite extends Composite {

    final AdvancedOptionsPane pane;

    public AdvancedOptionsComposite(AdvancedOptionsPane pane, Composite composite, int style) {
        super(composite, style);
        this.pane = pane;
    }
}
