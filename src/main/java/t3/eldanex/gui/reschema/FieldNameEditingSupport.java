/*
 * Lets the user name or rename a field in the schema tree's name column. Editing is offered only
 * for Database nodes that have no name yet or whose key is in the view's mergedKeys. Opening the
 * editor sets the view's editing flag, and setValue clears it again after handling a Database
 * node. A blank name removes the node, and a name whose dotted path belongs to another node is
 * refused with an error. An unused name is carried into matching extracted value paths, the view's
 * key tracking and the node itself.
 */
package t3.eldanex.gui.reschema;

import com.google.common.base.Strings;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

import t3.eldanex.gui.reschema.units.BaseUnit;
import t3.eldanex.gui.reschema.units.ExtractedValueUnit;
import t3.eldanex.gui.reschema.units.SchemaUnit;
import app.utils.document.Database;
import t3.utils.gui.dialogs.Dialogs;

class FieldNameEditingSupport extends EditingSupport {

    final SchemaTreeView view;

    FieldNameEditingSupport(SchemaTreeView view, ColumnViewer parent) {
        super(parent);
        this.view = view;
    }

    @Override
    protected CellEditor getCellEditor(final Object element) {
        // While this flag is set, ContextMenuListener disables all its items; setValue resets it.
        view.editing = true;
        view.updateSelectionState();
        TextCellEditor cellEditor = new TextCellEditor(view.treeViewer.getTree());
        var listener = new NameEditorListener(this, element);
        cellEditor.addListener(listener);
        return cellEditor;
    }

    @Override
    protected boolean canEdit(final Object element) {
        if (element instanceof Database) {
            var node = (Database) element;
            // A node with no name yet is always editable, so that it can receive its first name.
            var nodeIsEmpty = Strings.isNullOrEmpty(node.getName());
            return nodeIsEmpty || view.mergedKeys.contains(node.getKey());
        }
        return false;
    }

    @Override
    protected Object getValue(final Object element) {
        if (element instanceof Database) {
            var node = (Database) element;
            return node.getName();
        }
        return null;
    }

    @Override
    protected void setValue(final Object element, final Object value) {
        if (!(element instanceof Database))
            return;
        
        var node = (Database) element;
        var parent = (Database) node.getParent();
        var name = (String) value;
        var isEmpty = Strings.isNullOrEmpty(name);
        // An empty entry deletes the node from both the model and the viewer, whether it was new
        // or already named.
        if (isEmpty) {
            parent.removeChild(node);
            view.treeViewer.remove(element);
        } else {
            // The full path joins the parent's key and the new name with a dot, or is the bare
            // name at the top level; e.g. parent key "address" and name "city" give
            // "address.city".
            var key = Strings.isNullOrEmpty(parent.getKey()) ? name : parent.getKey() + "." + name;
            var doc = view.schema.getByPath(key);
            boolean isUnique = (doc == null);
            if (!isUnique) {
                // Finding the node itself means the name is unchanged, so the only effect is
                // leaving edit mode below.
                if (!doc.equals(node)) {
                    Dialogs.showError(view.getShell(), "A field with that name already exists",
                            "A field with that name already exists.");
                    // A node whose name is still empty is removed again
                    if (Strings.isNullOrEmpty(node.getName())) {
                        parent.removeChild(node);
                        view.treeViewer.remove(element);
                    }
                }
            } else {
                String oldKey = node.getKey();
                String key1 = key;
                // Each unit's tree is walked breadth first with a queue. An ExtractedValueUnit
                // whose path equals the old key gets the new path, and its children are not
                // visited. Any other unit has its children queued.
                for (SchemaUnit s : (Collection<SchemaUnit>) view.schemas.values()) {
                    // Find the node we want to rename in the unit and change its path
                    Queue treeCopy = new LinkedList<>(s.getChildren());

                    while (!treeCopy.isEmpty()) {
                        BaseUnit u = (BaseUnit) treeCopy.remove();
                        if (u instanceof ExtractedValueUnit && u.getPath().equals(oldKey))
                            ((ExtractedValueUnit) u).setPath(key1);
                        else
                            treeCopy.addAll(u.getChildren());
                    }
                }

                // mergedKeys is kept in step around the rename: the old key is removed first, and
                // node.getKey() is added after the node is renamed.
                view.renameKey(oldKey, key1);
                // The old key is no longer there
                view.mergedKeys.remove(oldKey);

                node.rename(value.toString());
                // Now we have a new key that we should add:
                view.mergedKeys.add(node.getKey());

                view.treeViewer.update(element, null);
                view.refreshViews();
            }
        }
        
        // Reached for every Database outcome, including a refused name, so the context menu works
        // again afterwards.
        view.editing = false;
        view.updateSelectionState();
    }
}
