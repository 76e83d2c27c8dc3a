/*
 * Labels each tree element, which must be a UnitTabHolder, from the collection keys of its unit
 * and flags keys whose connection id the ConnectionManager no longer knows. getImage swaps in a
 * broken-link icon when at least one key has lost its connection. getStyledText shows a lone key's
 * own styled text, or else a count of configurations plus, when some exist, a count of broken
 * connections.
 */
package t3.eldanex.gui.reschema;

import java.util.Set;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import app.utils.TextUtils;
import app.utils.connman.ConnectionManager;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.ImageLabelProvider;

class ConnectionSetLabelProvider extends ImageLabelProvider {
	final ConnectionSetOwner owner;
	
	ConnectionSetLabelProvider(final ConnectionSetOwner owner) {
		this.owner = owner;
	}
	
	@Override
	public Image getImage(final Object element) {
		UnitTabHolder holder;
		Set keys;

		holder = (UnitTabHolder) element;

		keys = holder.getUnit().getSchemaKeys();

		// check if any nodes in the set have a broken link
		if (keys.stream().anyMatch(e -> !ConnectionManager.getInstance().hasConnection(((CollectionKey) e).getConnectionId()))) {
			return IconFactory.getImage(IconName.LinkBreak);
		} else {
			return super.getImage(element);
		}
	}
	
	public StyledString getStyledText(final Object element) {
		UnitTabHolder holder;
		Set keys;
		String text;
		long numBroken;
		
		holder = (UnitTabHolder) element;
		keys = holder.getUnit().getSchemaKeys();
		
		// With exactly one key, that key's own text is shown and no broken-connection count is
		// added; an empty key set goes to the count branch with zero.
		if (keys.size() == 1) {
			return ((CollectionKey) keys.iterator().next()).getStyledDisplayText();
		}
		else {
			text = keys.size() + TextUtils.pluralize(" configuration", keys.size());
			// Uses the same test as getImage: a key counts as broken when the manager has no
			// connection for its id.
			numBroken = holder.getUnit().getSchemaKeys().stream()
							  .filter(e -> !ConnectionManager.getInstance().hasConnection(((CollectionKey) e).getConnectionId())).count();
					
			// The suffix appears only when at least one connection is missing, e.g. 3 keys with 1
			// broken adds the count 1.
			if (numBroken > 0) {
				text += " (" + numBroken + TextUtils.pluralize(" connection", numBroken) + " no longer exist)";
			} 
			
			return new StyledString(text);
		}
	
	}
}
