/*
 * Composite subclass that adds no behavior; its constructor only passes parent and style on.
 */
package t3.utils.gui.highlight;

import org.eclipse.swt.widgets.Composite;

public class BackgroundComposite extends Composite {

    public BackgroundComposite(Composite parent, int style) {
        super(parent, style);
    }

}
