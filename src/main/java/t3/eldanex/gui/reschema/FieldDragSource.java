/*
 * Starts a drag of the tree view's current fields, parks them in the view's dragFields while the
 * drag runs, and clears them when it ends.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class FieldDragSource extends DragSourceAdapter {

    final SchemaTreeView owner;

    FieldDragSource(SchemaTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void dragStart(DragSourceEvent e) {

        var fields = owner.getFields();
        // The drag is refused when no fields are returned, or when any of them is named _id.
        if (fields.isEmpty() || fields.stream().anyMatch(f -> f.getName().equals("_id"))) {
            e.doit = false;
            return;
        }

        owner.dragFields = fields;
    }

    @Override
    public void dragSetData(DragSourceEvent e) {
        if (!TextTransfer.getInstance().isSupportedType(e.dataType)) {
            e.doit = false;
            return;
        }
        // The text payload is a fixed placeholder; the fields themselves are only held in
        // owner.dragFields.
        e.data = "_";
    }

    @Override
    public void dragFinished(DragSourceEvent e) {
        // Cleared on every finish, whether or not a drop happened.
        owner.dragFields = null;
    }
}
