/*
 * A plain SWT composite that also keeps a reference to the tooltip popup that owns it.
 */
package eldanex.gui;

import org.eclipse.swt.widgets.Composite;

public class OwnedComposite extends Composite {
    final ToolTipPopup owner;

    public OwnedComposite(ToolTipPopup owner, Composite parent, int SWTStyle) {
        super(parent, SWTStyle);
        this.owner = owner;
    }
}
