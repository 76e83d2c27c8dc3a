/*
 * A plain Composite subclass, used as the colored title strip of each edition section.
 */
package t3.common.license.dialog;

import org.eclipse.swt.widgets.Composite;

public class HeaderComposite extends Composite {
    public HeaderComposite(Composite parent, int style) {
        super(parent, style);
    }
}
