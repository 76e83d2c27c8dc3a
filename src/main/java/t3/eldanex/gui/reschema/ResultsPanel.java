/*
 * Plain composite that only records the view it belongs to.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.widgets.Composite;

public class ResultsPanel extends Composite {

    final ReschemaView owner;

    public ResultsPanel(ReschemaView owner, Composite parent, int style) {
        super(parent, style);
        this.owner = owner;
    }
}
