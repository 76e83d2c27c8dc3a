/*
 * Watches a cell editor that names a tree node, which it casts to Database. A change flag set by
 * any edit makes apply notify the view's change listener. Cancel removes a node still without a
 * name from its parent and from the view's added fields, then ends editing and refreshes the
 * selection state.
 */
package t3.eldanex.gui.reschema;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ICellEditorListener;

import app.utils.document.Database;

class NameEditorListener implements ICellEditorListener {
	boolean changed;
	final Object editedObject;
	final FieldNameEditingSupport host;

	NameEditorListener(final FieldNameEditingSupport host, final Object editedObject) {
		this.host = host;
		this.editedObject = editedObject;
		changed = false;
	}

	@Override
	public void applyEditorValue() {
		if (changed) host.view.changeListener.run();
	}

	@Override
	public void cancelEditor() {
		Database database;

		database = (Database) editedObject;

		// a new entry that never got a name is dropped again
		if (Strings.isNullOrEmpty(database.getName())) {
			((Database) database.getParent()).removeChild(database);
			host.view.addedFields.remove(editedObject);
		}

		host.view.editing = false;
		host.view.updateSelectionState();
	}

	@Override
	public void editorValueChanged(final boolean oldValidState, final boolean newValidState) {
		// Set on any edit, even one back to the old text, and never reset.
		changed = true;
	}
}
