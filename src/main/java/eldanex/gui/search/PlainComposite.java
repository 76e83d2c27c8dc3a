/*
 * Composite that only passes parent and style to the SWT superclass.
 */
package eldanex.gui.search;

import org.eclipse.swt.widgets.Composite;

public class PlainComposite extends Composite {

	public PlainComposite(Composite parent, int style) {
		super(parent, style);
	}
}
