package t3.eldanex.gui.fieldeditor;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Shows the type of the source column a field is read from, in the third column of the field tree.
 */
class SourceColumnLabelProvider extends ColumnLabelProvider {
    final FieldTreePanel owner;

    SourceColumnLabelProvider( FieldTreePanel owner ) {
        this.owner = owner;
    }

    @Override
    public String getText( Object element ) {
        return FieldTreePanel.typeNameOf( ((FieldTreeNode) element).shownValue() );
    }
}
