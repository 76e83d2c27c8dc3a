package t3.eldanex.gui.fieldeditor;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.model.FieldValue;
import t3.utils.model.Relation;
import t3.utils.model.coloring.ColorPredicate;

/**
 * One node of the field editor tree; it knows its parent node and what the tree's columns show for it.
 */
abstract class FieldTreeNode {
    /** The default colour mode highlights nothing; relations still show in their own colour. */
    private static final ColorPredicate NO_HIGHLIGHT = new ColorPredicate() {
        @Override
        public boolean matchesRelation( Relation.Table table ) {
            return false;
        }

        @Override
        public boolean matchesPrimitive( FieldValue value ) {
            return false;
        }
    };

    private final FieldTreeNode parentNode;

    FieldTreeNode( FieldTreeNode parentNode ) {
        this.parentNode = parentNode;
    }

    /** @return the node above this one, or <tt>NULL</tt> for a source node. */
    FieldTreeNode parentNode() {
        return this.parentNode;
    }

    /** @return the relation (source) this node belongs to. */
    Relation relation() {
        return this.parentNode == null ? null : this.parentNode.relation();
    }

    /** @return the value this node shows, or <tt>NULL</tt>. */
    FieldValue shownValue() {
        return null;
    }

    abstract String getTitle();

    Image getIcon() {
        return FieldTreePanel.iconFor( shownValue() );
    }

    String getText() {
        return FieldTreePanel.labelOf( shownValue() );
    }

    Color getColor() {
        return FieldTreePanel.colorFor( shownValue(), NO_HIGHLIGHT );
    }

    String getTooltip() {
        return FieldTreePanel.tooltipText( shownValue() );
    }
}
