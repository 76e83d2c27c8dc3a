package t3.eldanex.gui.fieldeditor;

import java.util.Objects;

import t3.utils.model.FieldValue;
import t3.utils.model.ObjectValue;

/**
 * Placeholder node for an object that has no fields yet.
 */
class ObjectNode extends FieldTreeNode {
    final ObjectValue object;

    ObjectNode( FieldTreeNode parentNode, ObjectValue object ) {
        super( parentNode );
        this.object = object;
    }

    @Override
    FieldValue shownValue() {
        return this.object;
    }

    @Override
    String getTitle() {
        return "(no fields)";
    }

    @Override
    public boolean equals( Object o ) {
        if( !(o instanceof ObjectNode) ) return false;
        final var other = (ObjectNode) o;
        return this.object == other.object && Objects.equals( this.parentNode(), other.parentNode() );
    }

    @Override
    public int hashCode() {
        return System.identityHashCode( this.object );
    }
}
