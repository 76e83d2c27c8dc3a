package t3.eldanex.gui.fieldeditor;

import java.util.Objects;

import t3.utils.model.ArrayValue;
import t3.utils.model.FieldValue;
import t3.utils.model.ObjectValue;

/**
 * An unnamed value in the field editor tree, such as the content of an array.
 */
class FieldValueNode extends FieldTreeNode {
    final FieldValue value;

    FieldValueNode( FieldTreeNode parentNode, FieldValue value ) {
        super( parentNode );
        this.value = value;
    }

    @Override
    FieldValue shownValue() {
        return this.value;
    }

    @Override
    String getTitle() {
        if( this.value instanceof ArrayValue ) return "[ ]";
        if( this.value instanceof ObjectValue ) return "{ }";
        return FieldTreePanel.typeNameOf( this.value );
    }

    @Override
    public boolean equals( Object o ) {
        if( !(o instanceof FieldValueNode) ) return false;
        final var other = (FieldValueNode) o;
        return this.value == other.value && Objects.equals( this.parentNode(), other.parentNode() );
    }

    @Override
    public int hashCode() {
        return System.identityHashCode( this.value );
    }
}
