package t3.utils.tasks.resources;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.panes.OperationsPane;
import t3.eldanex.gui.panes.SidebarComposite;
import t3.utils.tasks.viewer.ResourceViewer;

/**
 * Content of the tab that the operations view is popped out into: it holds the sidebar's
 * operations viewer while the tab is open and hands it back to the sidebar when the tab closes.
 */
public class ResourceOwner extends Composite {

    private final ResourceViewer viewer;

    public ResourceOwner(Composite parent, SidebarComposite sidebar, List<Integer> splitWeights, boolean reveal) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        OperationsPane pane = sidebar.getOperationsPanel();
        ResourceViewer current = pane.getViewer();
        if (current != null && !current.isDisposed() && current.setParent(this)) {
            viewer = current;
        } else {
            viewer = pane.createViewer(this);
        }
        addDisposeListener(e -> {
            pane.setWeights(splitWeights.stream().mapToInt(Integer::intValue).toArray());
            if (viewer.isDisposed() || pane.isDisposed()) {
                return;
            }
            // the viewer goes back to the pane and the sidebar's Operations tab shows again; the
            // pane itself opens only with reveal
            sidebar.revealOperations(true);
            if (!reveal) {
                sidebar.hideOperationsPanel();
            }
        });
    }

    public ResourceViewer getViewer() {
        return viewer;
    }
}
