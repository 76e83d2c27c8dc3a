package t3.eldanex.gui.fieldeditor;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;

import t3.utils.model.ArrayValue;
import t3.utils.model.FieldValue;
import t3.utils.model.ObjectValue;
import t3.utils.model.RelationValue;

/**
 * Drop target of the field editor tree: moves the dragged field into the object dropped on, then
 * tells the owner's source model (field's old object, field name, new object) and refreshes.
 */
class FieldDropTarget extends ViewerDropAdapter {

    final FieldTreePanel owner;

    FieldDropTarget( FieldTreePanel owner, TreeViewer viewer ) {
        super( viewer );
        this.owner = owner;
    }

    @Override
    public boolean validateDrop( Object target, int operation, TransferData transferType ) {
        final var row = this.owner.selectedRow;
        if( operation != DND.DROP_MOVE || row == null )
            return false;
        final var object = objectOf( target );
        // A field cannot go into itself, into its own object, or next to a field of the same name.
        return object != null && object != row.parent && object != row.value && !contains( row.value, object )
            && object.pairs().stream().noneMatch( p -> row.key.equals( p.getKey() ) );
    }

    @Override
    public boolean performDrop( Object data ) {
        final var row = this.owner.selectedRow;
        final var object = objectOf( getCurrentTarget() );
        if( row == null || object == null )
            return false;
        row.parent.pairs().removeIf( p -> p.getKey().equals( row.key ) && p.getValue() == row.value );
        object.pairs().add( new Pair<>( row.key, row.value ) );
        this.owner.sourceModel.accept( row.parent, row.key, object );
        this.owner.refresh();
        return true;
    }

    /** @return the object that a field dropped on the node goes into, or <tt>NULL</tt>. */
    private static ObjectValue objectOf( Object target ) {
        if( target instanceof SourceNode )
            return ((SourceNode) target).relation.relation().objectValue();
        if( target instanceof ObjectNode )
            return ((ObjectNode) target).object;
        if( target instanceof FieldTreeNode ) {
            final var value = ((FieldTreeNode) target).shownValue();
            if( value instanceof ObjectValue )
                return (ObjectValue) value;
            if( value instanceof RelationValue )
                return ((RelationValue) value).relation().objectValue();
            if( value instanceof ArrayValue && ((ArrayValue) value).element() instanceof ObjectValue )
                return (ObjectValue) ((ArrayValue) value).element();
        }
        return null;
    }

    /** @return whether the object lies anywhere inside the value. */
    private static boolean contains( FieldValue value, ObjectValue object ) {
        if( value instanceof ObjectValue )
            return ((ObjectValue) value).pairs().stream()
                .anyMatch( p -> p.getValue() == object || contains( p.getValue(), object ) );
        if( value instanceof ArrayValue )
            return ((ArrayValue) value).element() == object || contains( ((ArrayValue) value).element(), object );
        if( value instanceof RelationValue )
            return ((RelationValue) value).relation().objectValue() == object
                || contains( ((RelationValue) value).relation().objectValue(), object );
        return false;
    }
}
