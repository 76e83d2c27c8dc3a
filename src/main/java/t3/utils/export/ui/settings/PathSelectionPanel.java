package t3.utils.export.ui.settings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Chooses a path either by typing it in the source or target field or by selecting an item in a
 * tree; selecting an item locks the fields until "Reset" gives them back.
 */
class PathSelectionPanel extends Composite {

    Text sourceText;
    Text targetText;
    String selectedPath;
    Object selectedItem;
    final Button resetButton;

    PathSelectionPanel(Composite parent, boolean withSource, boolean withTarget) {
        super(parent, SWT.NONE);
        this.setLayout(t3.utils.widgets.GridLayoutBuilder.create().numColumns(2).build());
        if (withSource) {
            this.sourceText = createField("Source:");
        }
        if (withTarget) {
            this.targetText = createField("Target:");
        }
        this.resetButton = new Button(this, SWT.PUSH);
        this.resetButton.setText("Reset");
        this.resetButton.setEnabled(false);
        this.resetButton.addSelectionListener(new ResetSelectionListener(this));
    }

    private Text createField(String label) {
        new Label(this, SWT.NONE).setText(label);
        Text text = new Text(this, SWT.BORDER);
        text.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, false).build());
        text.addModifyListener(e -> this.selectedPath = text.getText());
        return text;
    }

    /** Takes the path of an item selected in the tree; the fields are locked until reset. */
    void selectItem(Object item, String path) {
        this.selectedItem = item;
        this.selectedPath = path;
        if (this.sourceText != null) {
            this.sourceText.setEnabled(false);
        }
        if (this.targetText != null) {
            this.targetText.setEnabled(false);
        }
        this.resetButton.setEnabled(true);
    }

    String getSelectedPath() {
        return this.selectedPath;
    }
}
