package t3.eldanex.mongodb.gui.querybuilder;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.state.ComponentState;
import t3.utils.state.StatefulView;

/**
 * Saved state of the query builder, holding the states of its query, projection and sort
 * editors.
 */
public class QueryBuilderState extends ComponentState {
	private static final long serialVersionUID = 1L;

	public QueryBuilderState() {
	}

	public QueryBuilderState(Map values) {
		super(values);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "QueryBuilder";
	}

	/**
	 * Has the view that holds a part of the query builder save its state again, which includes the
	 * builder's. A part of a view that saves no state of its own is saved with its tab instead.
	 */
	public static void updateView(Control part) {
		for (Composite parent = part.getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof StatefulView) {
				((StatefulView) parent).updateState();
				return;
			}
		}
	}
}
