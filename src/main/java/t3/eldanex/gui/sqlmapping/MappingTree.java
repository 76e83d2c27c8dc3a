package t3.eldanex.gui.sqlmapping;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.sqlexport.mongomappings.MappingNode;
import t3.utils.sqlexport.mongomappings.SqlMapping;

/**
 * The tree of the migration panel: the mapping shown, with its tables and field mappings below
 * its root node.
 */
class MappingTree extends Composite {

    private final TreeViewer viewer;

    MappingTree(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        viewer = new TreeViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        viewer.setContentProvider(new MappingContentProvider());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return element instanceof MappingNode ? ((MappingNode) element).getName()
                    : element instanceof SqlMapping ? ((SqlMapping) element).getSource().getName() : String.valueOf(element);
            }
        });
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    /** Shows the mapping, or nothing for null. */
    public void setMapping(SqlMapping mapping) {
        viewer.setInput(mapping == null ? new SqlMapping[0] : new SqlMapping[] { mapping });
    }

    public void refreshMapping(SqlMapping mapping) {
        viewer.refresh(mapping, true);
    }

    /** The first selected mapping node, or null when none is selected. */
    public MappingNode getSelectedNode() {
        Object selected = viewer.getStructuredSelection().getFirstElement();
        return selected instanceof MappingNode ? (MappingNode) selected : null;
    }

    public void expandAll() {
        viewer.expandAll();
    }

    @Override
    public boolean setFocus() {
        return viewer.getTree().setFocus();
    }

    /** Input is an array of mappings; a mapping shows its root node, a node its children. */
    private static class MappingContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            return input instanceof Object[] ? (Object[]) input : new Object[0];
        }

        @Override
        public Object[] getChildren(Object element) {
            if (element instanceof SqlMapping) {
                return new Object[] { ((SqlMapping) element).getRootNode() };
            } else if (element instanceof MappingNode) {
                return ((MappingNode) element).getChildren().toArray();
            }
            return new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return element instanceof MappingNode ? ((MappingNode) element).getParent() : null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return getChildren(element).length > 0;
        }
    }
}
