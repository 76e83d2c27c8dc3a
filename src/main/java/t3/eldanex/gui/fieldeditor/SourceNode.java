package t3.eldanex.gui.fieldeditor;

import org.eclipse.swt.graphics.Image;

import t3.utils.model.FieldValue;
import t3.utils.model.Relation;
import t3.utils.model.RelationValue;

/**
 * Top node of the field editor tree: one source relation whose fields are listed below it.
 */
class SourceNode extends FieldTreeNode {
    final RelationValue relation;

    SourceNode( RelationValue relation ) {
        super( null );
        this.relation = relation;
    }

    @Override
    Relation relation() {
        return this.relation.relation();
    }

    @Override
    FieldValue shownValue() {
        return this.relation;
    }

    @Override
    Image getIcon() {
        return FieldTreePanel.iconFor( this.relation.relation().objectValue() );
    }

    @Override
    String getTitle() {
        return this.relation.relation().type().getName();
    }

    @Override
    public boolean equals( Object o ) {
        return o instanceof SourceNode && this.relation == ((SourceNode) o).relation;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode( this.relation );
    }
}
