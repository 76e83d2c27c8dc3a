/*
 * A Composite subclass that only passes its parent and style to SWT and adds no behaviour.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.widgets.Composite;

public class PlaceholderComposite extends Composite {

    public PlaceholderComposite(Composite parent, final int style) {
        super(parent, style);
    }
}
