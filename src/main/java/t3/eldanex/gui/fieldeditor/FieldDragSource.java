package t3.eldanex.gui.fieldeditor;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Drags one field of the field editor tree to move it into another object. The field is handed to
 * the drop target through owner.selectedRow for the length of the drag; the text carries its name.
 */
class FieldDragSource extends DragSourceAdapter {

    final FieldTreePanel owner;

    FieldDragSource( FieldTreePanel owner ) {
        this.owner = owner;
    }

    @Override
    public void dragStart( DragSourceEvent e ) {
        final var selected = this.owner.getSingleSelection();
        if( !(selected instanceof FieldRowNode) ) {
            e.doit = false;
            return;
        }
        this.owner.selectedRow = (FieldRowNode) selected;
    }

    @Override
    public void dragSetData( DragSourceEvent e ) {
        if( !TextTransfer.getInstance().isSupportedType( e.dataType ) || this.owner.selectedRow == null ) {
            e.doit = false;
            return;
        }
        e.data = this.owner.selectedRow.key;
    }

    @Override
    public void dragFinished( DragSourceEvent e ) {
        this.owner.selectedRow = null;
    }
}
