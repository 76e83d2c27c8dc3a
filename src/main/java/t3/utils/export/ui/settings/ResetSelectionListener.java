/*
 * Selection listener that re-enables the panel's source and target text fields, takes the selected
 * path from their text, clears the selected item and disables the reset button.
 */
package t3.utils.export.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener extends SelectionAdapter {
    ResetSelectionListener(PathSelectionPanel panel) {
        this.owner = panel;
    }

    final PathSelectionPanel owner;

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (this.owner.sourceText != null) {
            this.owner.sourceText.setEnabled(true);
            this.owner.selectedPath = this.owner.sourceText.getText();
        }

        // When both fields exist, the target text wins for selectedPath because it is read last.
        if (this.owner.targetText != null) {
            this.owner.targetText.setEnabled(true);
            this.owner.selectedPath = this.owner.targetText.getText();
        }

        this.owner.selectedItem = null;
        this.owner.resetButton.setEnabled(false);
    }
}
