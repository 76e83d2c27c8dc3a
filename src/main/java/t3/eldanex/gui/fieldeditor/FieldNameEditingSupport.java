package t3.eldanex.gui.fieldeditor;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.model.FieldValue;

/**
 * Renames a field in place in the name column of the field editor tree.
 */
class FieldNameEditingSupport extends EditingSupport {
    final FieldTreePanel owner;
    private final TreeViewer viewer;

    FieldNameEditingSupport( FieldTreePanel owner, TreeViewer viewer ) {
        super( viewer );
        this.owner = owner;
        this.viewer = viewer;
    }

    @Override
    protected CellEditor getCellEditor( Object element ) {
        return new TextCellEditor( this.viewer.getTree() );
    }

    @Override
    protected boolean canEdit( Object element ) {
        return element instanceof FieldRowNode;
    }

    @Override
    protected Object getValue( Object element ) {
        return ((FieldRowNode) element).key;
    }

    @Override
    protected void setValue( Object element, Object value ) {
        final var row = (FieldRowNode) element;
        final String newName = ((String) value).trim();
        if( newName.isEmpty() || newName.equals( row.key ) )
            return;
        final var pairs = row.parent.pairs();
        // A name already used in the same object is refused, so keys stay unique.
        if( pairs.stream().anyMatch( p -> p.getKey().equals( newName ) ) )
            return;
        for( int i = 0; i < pairs.size(); i++ ) {
            if( pairs.get(i).getKey().equals( row.key ) ) {
                pairs.set( i, new Pair<String, FieldValue>( newName, pairs.get(i).getValue() ) );
                break;
            }
        }
        this.owner.refresh();
    }
}
