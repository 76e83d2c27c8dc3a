package t3.eldanex.gui.aggregation;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * The list of pipeline stages of an aggregation editor, with its context menu, drag and drop to
 * reorder stages and a button that adds a stage at the end.
 */
class AggregationView extends Composite {
    final AggregationComposite composite;
    final AggregationComposite editor;
    /** Off while the editor is read-only, so stages cannot be reordered. */
    boolean dropEnabled = true;
    private final TreeViewer viewer;

    AggregationView(Composite parent, AggregationComposite composite) {
        super(parent, SWT.NONE);
        this.composite = composite;
        this.editor = composite;
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);

        viewer = new TreeViewer(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(new StageTreeContentProvider());
        viewer.setLabelProvider(new LabelProvider());
        viewer.addSelectionChangedListener(event -> {
            PipelineStage stage = getSelectedStage();
            if (stage != null)
                composite.selectStage(stage);
        });

        Menu menu = new Menu(viewer.getTree());
        menu.addMenuListener(new StageContextMenuListener(this, menu));
        viewer.getTree().setMenu(menu);

        Transfer[] transfers = {TextTransfer.getInstance()};
        viewer.addDragSupport(DND.DROP_MOVE, transfers, new DragSourceAdapter() {
            @Override
            public void dragStart(DragSourceEvent event) {
                PipelineStage stage = getSelectedStage();
                event.doit = dropEnabled && stage != null && composite.stageEntries.contains(stage);
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                // The dragged data is the index of the source stage, as StageDropAdapter expects.
                PipelineStage stage = getSelectedStage();
                event.data = stage == null ? "" : String.valueOf(stage.getIndex());
            }
        });
        viewer.addDropSupport(DND.DROP_MOVE, transfers, new StageDropAdapter(this, viewer));

        Button addButton = new Button(this, SWT.PUSH);
        addButton.setText("Add Stage");
        addButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        addButton.addSelectionListener(new ExpandListener(this));
    }

    /** The selected stage, or null when nothing is selected. */
    PipelineStage getSelectedStage() {
        IStructuredSelection selection = viewer.getStructuredSelection();
        return selection.getFirstElement() instanceof PipelineStage stage ? stage : null;
    }

    /** Shows the given stages and selects one of them, or none when select is null. */
    void setStages(List<PipelineStage> stages, PipelineStage select) {
        viewer.setInput(stages.toArray());
        viewer.expandAll();
        viewer.setSelection(select == null ? StructuredSelection.EMPTY : new StructuredSelection(select), true);
    }

    void refreshLabels() {
        viewer.refresh(true);
    }
}
