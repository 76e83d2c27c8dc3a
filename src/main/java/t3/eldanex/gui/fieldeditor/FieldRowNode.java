package t3.eldanex.gui.fieldeditor;

import java.util.Objects;

import t3.utils.model.FieldValue;
import t3.utils.model.ObjectValue;

/**
 * A named field of an object in the field editor tree.
 */
class FieldRowNode extends FieldTreeNode {
    /** The object holding the field. */
    final ObjectValue parent;
    final String key;
    final FieldValue value;

    FieldRowNode( FieldTreeNode parentNode, ObjectValue parent, String key, FieldValue value ) {
        super( parentNode );
        this.parent = parent;
        this.key = key;
        this.value = value;
    }

    @Override
    FieldValue shownValue() {
        return this.value;
    }

    @Override
    String getTitle() {
        return this.key;
    }

    @Override
    public boolean equals( Object o ) {
        if( !(o instanceof FieldRowNode) ) return false;
        final var other = (FieldRowNode) o;
        return this.parent == other.parent && Objects.equals( this.key, other.key )
            && Objects.equals( this.parentNode(), other.parentNode() );
    }

    @Override
    public int hashCode() {
        return Objects.hash( System.identityHashCode( this.parent ), this.key );
    }
}
