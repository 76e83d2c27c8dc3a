package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.function.BiFunction;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * Tree of the fields of a masking table, each named and labelled with the masking applied to it.
 * The input is a TableNode; a table without fields shows a placeholder row.
 */
public class FieldTreeViewer extends TreeViewer {

    /** Gives the foreground of an element from its default one; by default the default is kept. */
    BiFunction<Object, Color, Color> foregroundProvider = (element, color) -> color;

    public FieldTreeViewer(Composite parent) {
        super(parent, SWT.BORDER | SWT.FULL_SELECTION);
        setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                if (input instanceof TableNode table) {
                    return table.getColumns().isEmpty() ? new Object[] { new PlaceholderNode() }
                            : table.getColumns().toArray();
                }
                return new Object[0];
            }

            @Override
            public Object[] getChildren(Object element) {
                return element instanceof ColumnGroupNode node ? node.getChildren().toArray() : new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return element instanceof ColumnGroupNode node && node.hasChildren();
            }
        });
        getTree().setHeaderVisible(true);
        TreeViewerColumn field = new TreeViewerColumn(this, SWT.NONE);
        field.getColumn().setText("Field");
        field.getColumn().setWidth(200);
        field.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return element instanceof ColumnGroupNode node ? node.getName() : "";
            }
        });
        TreeViewerColumn masking = new TreeViewerColumn(this, SWT.NONE);
        masking.getColumn().setText("Masking");
        masking.getColumn().setWidth(200);
        masking.setLabelProvider(new MaskingTreeLabelProvider(this));
    }

    public void setForegroundProvider(BiFunction<Object, Color, Color> foregroundProvider) {
        this.foregroundProvider = foregroundProvider;
    }
}
