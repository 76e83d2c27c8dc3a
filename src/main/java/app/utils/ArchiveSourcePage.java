package app.utils;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A page listing the pipeline stages of an aggregation source by name; an item is refreshed when
 * it is expanded or collapsed.
 */
public class ArchiveSourcePage extends Composite {

    final TreeViewer viewer;

    public ArchiveSourcePage(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        viewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return input instanceof List<?> stages ? stages.toArray() : new Object[0];
            }

            @Override
            public Object[] getChildren(Object parent) {
                return new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return false;
            }
        });
        viewer.setLabelProvider(new ContextLabelProvider(this, this));
        viewer.getTree().addTreeListener(new TreeRefreshAdapter(this));
    }
}
