package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Query hint panel: a collection scan by default, or the index named by one of two option
 * buttons (index name, index spec document). Changes are announced as SWT.Modify events.
 */
class QueryPanel extends Composite {

    final Button firstOptionButton;
    final Button secondOptionButton;
    QueryHintType scanKind = QueryHintType.COLLECTION_SCAN;

    QueryPanel(Composite parent, int style) {
        super(parent, style);
        setLayout(new GridLayout(3, false));
        Button reset = new Button(this, SWT.PUSH);
        reset.setText("Collection scan");
        reset.addSelectionListener(new ResetScanListener(this));
        firstOptionButton = new Button(this, SWT.CHECK);
        firstOptionButton.setText("Index name");
        firstOptionButton.addListener(SWT.Selection, e -> select(firstOptionButton, QueryHintType.INDEX_NAME));
        secondOptionButton = new Button(this, SWT.CHECK);
        secondOptionButton.setText("Index spec document");
        secondOptionButton.addListener(SWT.Selection, e -> select(secondOptionButton, QueryHintType.INDEX_SPEC_DOC));
    }

    private void select(Button button, QueryHintType kind) {
        scanKind = button.getSelection() ? kind : QueryHintType.COLLECTION_SCAN;
        updateScanControls();
        relayout();
        notifyChanged();
    }

    /** Checks the option button of the current hint kind and clears the other. */
    void updateScanControls() {
        firstOptionButton.setSelection(scanKind == QueryHintType.INDEX_NAME);
        secondOptionButton.setSelection(scanKind == QueryHintType.INDEX_SPEC_DOC);
    }

    void relayout() {
        layout(true, true);
        getParent().layout(true, true);
    }

    void notifyChanged() {
        notifyListeners(SWT.Modify, new Event());
    }
}
