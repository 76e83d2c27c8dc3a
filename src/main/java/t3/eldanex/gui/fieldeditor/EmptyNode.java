package t3.eldanex.gui.fieldeditor;

import java.util.Objects;

/**
 * Placeholder node for an array whose content is not set yet.
 */
class EmptyNode extends FieldTreeNode {

    EmptyNode( FieldTreeNode parentNode ) {
        super( parentNode );
    }

    @Override
    String getTitle() {
        return "(empty)";
    }

    @Override
    public boolean equals( Object o ) {
        return o instanceof EmptyNode && Objects.equals( this.parentNode(), ((EmptyNode) o).parentNode() );
    }

    @Override
    public int hashCode() {
        return Objects.hashCode( this.parentNode() ) + 1;
    }
}
