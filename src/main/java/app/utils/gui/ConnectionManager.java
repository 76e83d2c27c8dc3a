package app.utils.gui;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.tree.ConnectionNode2;

/**
 * Panel listing the open connections, with a button that closes every connection not selected.
 */
public class ConnectionManager extends Composite {
    final TableViewer viewer;
    private final Button closeOthersButton;
    private final Supplier<List<ConnectionNode2>> nodes;

    public ConnectionManager(Composite parent, Supplier<List<ConnectionNode2>> nodes) {
        super(parent, SWT.NONE);
        this.nodes = nodes;
        setLayout(new GridLayout(1, false));
        viewer = new TableViewer(this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider());
        viewer.addSelectionChangedListener(e -> updateControls());
        closeOthersButton = new Button(this, SWT.PUSH);
        closeOthersButton.setText("Close Unselected Connections");
        closeOthersButton.addSelectionListener(new SyncSelectionListener(this));
        refresh(false, null);
    }

    /**
     * Reloads the list of open connections, keeping the selection if asked, and then runs the given
     * callback, if any.
     */
    void refresh(boolean keepSelection, Runnable whenDone) {
        Object selection = viewer.getStructuredSelection();
        viewer.setInput(nodes.get());
        if (keepSelection) {
            viewer.setSelection((org.eclipse.jface.viewers.ISelection) selection);
        }
        updateControls();
        if (whenDone != null) {
            whenDone.run();
        }
    }

    void updateControls() {
        closeOthersButton.setEnabled(!viewer.getStructuredSelection().isEmpty());
    }
}
