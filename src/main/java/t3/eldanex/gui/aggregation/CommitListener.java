/*
 * Marks the owning aggregation composite as modified on any selection, but only while it is
 * editable.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommitListener extends SelectionAdapter {
	final AggregationComposite owner;

	CommitListener(AggregationComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (owner.isEditable()) {
			owner.setModified(true);
		}
	}
}
