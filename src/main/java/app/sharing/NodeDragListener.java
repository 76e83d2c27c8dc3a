/*
 * Starts a text drag from the tree selection: dragStart collects one key per selected node, and
 * dragSetData joins them behind the host's prefix.
 */
package app.sharing;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class NodeDragListener extends DragSourceAdapter {
	final List draggedNames = new ArrayList();
	final TreeViewHost host;
	
	NodeDragListener(TreeViewHost host) {
		this.host = host;
	}

	@Override
	public void dragStart(DragSourceEvent e) {
		IStructuredSelection sel = this.host.treeViewer.getStructuredSelection();
		draggedNames.clear();

		MenuBuilder current;
		MenuBuilder previous = null;
        
		for (Object node : sel.toList()) {

			current = (MenuBuilder) node;
			String key = this.host.getItemKey(current);
			// The drag is cancelled when the selection mixes node classes or any node has no key;
			// a ConnectionNode and a QueryNode selected together give doit false.
			if (previous != null && !previous.getClass().equals(current.getClass()) || key == null) {
				draggedNames.clear();
				e.doit = false;
				return;
			}
			draggedNames.add(key);
			previous = current;
		}
		
		e.doit = !draggedNames.isEmpty();
	}
	
	@Override
	public void dragSetData(DragSourceEvent e) {
		if (TextTransfer.getInstance().isSupportedType(e.dataType)) {
			// For prefix "q" and keys "a" and "b" the text is "q_a_b".
			e.data = this.host.prefix +  "_" + String.join("_", draggedNames);
		}
	}
}
