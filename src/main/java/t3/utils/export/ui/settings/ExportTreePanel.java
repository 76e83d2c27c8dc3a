package t3.utils.export.ui.settings;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A tree of export entries with "Reload" and "Open" buttons; double-clicking an entry opens it.
 */
class ExportTreePanel extends Composite {

    final TreeViewer viewer;
    private final Button reloadButton;
    private final Button openButton;
    private final Supplier<Object> input;
    private final Consumer<Object> opener;

    /**
     * @param input  gives the tree's input each time it is reloaded
     * @param opener opens a selected entry
     */
    ExportTreePanel(Composite parent, ITreeContentProvider contentProvider, Supplier<Object> input, Consumer<Object> opener) {
        super(parent, SWT.NONE);
        this.input = input;
        this.opener = opener;
        this.setLayout(t3.utils.widgets.GridLayoutBuilder.create().numColumns(2).build());

        this.viewer = new TreeViewer(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        this.viewer.getTree().setLayoutData(t3.utils.widgets.GridDataBuilder.create().fill(true, true).span(2, 1).build());
        this.viewer.setContentProvider(contentProvider);
        this.viewer.setLabelProvider(new ColumnLabelProvider());
        this.viewer.getTree().addMouseListener(new TableDoubleClickListener(this));
        this.viewer.addSelectionChangedListener(event -> updateButtons());

        this.reloadButton = new Button(this, SWT.PUSH);
        this.reloadButton.setText("Reload");
        this.reloadButton.addSelectionListener(new ReloadSelectionListener(this));
        this.openButton = new Button(this, SWT.PUSH);
        this.openButton.setText("Open");
        this.openButton.addListener(SWT.Selection, e -> openSelected());

        reloadTree();
        updateButtons();
    }

    void reloadTree() {
        this.viewer.setInput(this.input.get());
        this.viewer.expandAll();
    }

    void updateButtons() {
        this.openButton.setEnabled(!this.viewer.getSelection().isEmpty());
    }

    void openSelected() {
        Object selected = ((IStructuredSelection) this.viewer.getSelection()).getFirstElement();
        if (selected != null) {
            this.opener.accept(selected);
        }
    }
}
