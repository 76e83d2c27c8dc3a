package t3.eldanex.gui.fieldeditor;

import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import t3.utils.model.ArrayValue;
import t3.utils.model.DocumentModel;
import t3.utils.model.FieldValue;
import t3.utils.model.ObjectValue;
import t3.utils.model.Relation;
import t3.utils.model.RelationValue;
import t3.utils.model.coloring.ColorMode;

/**
 * Content of the field editor tree: a source node for each relation of the document model, and
 * below it the fields of the objects, arrays and relations it is built of.
 */
class FieldContentProvider implements ITreeContentProvider {

    /** One source node per relation, so that the viewer finds the same node after a refresh. */
    private final Map<Relation, SourceNode> sources = new IdentityHashMap<>();
    private ColorMode colorMode = ColorMode.DEFAULT;

    @Override
    public Object[] getElements( Object input ) {
        if( !(input instanceof DocumentModel) )
            return new Object[0];
        return ((DocumentModel) input).relations().stream()
            .map( r -> this.sources.computeIfAbsent( r, key -> new SourceNode( new RelationValue( key ) ) ) )
            .toArray();
    }

    @Override
    public Object[] getChildren( Object element ) {
        final var node = (FieldTreeNode) element;
        final FieldValue value;
        if( node instanceof SourceNode )
            value = ((SourceNode) node).relation.relation().objectValue();
        else if( node instanceof FieldRowNode || node instanceof FieldValueNode )
            value = node.shownValue();
        else
            return new Object[0];

        // A named primitive field shows its value in its own row; an array lists its element.
        if( value instanceof ObjectValue )
            return FieldTreePanel.childrenOf( node, value ).toArray();
        if( value instanceof RelationValue )
            return FieldTreePanel.childrenOf( node, ((RelationValue) value).relation().objectValue() ).toArray();
        if( value instanceof ArrayValue )
            return FieldTreePanel.childrenOf( node, ((ArrayValue) value).element() ).toArray();
        return new Object[0];
    }

    @Override
    public Object getParent( Object element ) {
        return element instanceof FieldTreeNode ? ((FieldTreeNode) element).parentNode() : null;
    }

    @Override
    public boolean hasChildren( Object element ) {
        return getChildren( element ).length > 0;
    }

    @Override
    public void inputChanged( Viewer viewer, Object oldInput, Object newInput ) {
        this.sources.clear();
    }

    void setColorMode( ColorMode colorMode ) {
        this.colorMode = colorMode;
    }
}
