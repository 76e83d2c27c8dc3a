/*
 * Reacts to the one-by-one option in the restore conflict dialog. It records ONE_BY_ONE as the
 * scope, disables the strategy combo, clears the apply-to-all button and enables everything in the
 * per-document options panel. It sets the opposite states from ApplyAllListener, so the two
 * options exclude each other.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.WidgetUtils;

class OneByOneListener extends SelectionAdapter {

    final Button oneByOneButton;
    final Button applyAllButton;
    final Composite optionsPanel;
    final RestoreConflictDialog controller;

    OneByOneListener(RestoreConflictDialog controller, Button oneByOneButton, Button applyAllButton,
            Composite optionsPanel) {
        this.controller = controller;
        this.oneByOneButton = oneByOneButton;
        this.applyAllButton = applyAllButton;
        this.optionsPanel = optionsPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Acts only when the button ends up selected; its selection is set to true again after the
        // other button is cleared.
        if (oneByOneButton.getSelection()) {
            controller.applyScope = ApplyScope.ONE_BY_ONE;
            controller.strategyCombo.setEnabled(false);
            applyAllButton.setSelection(false);
            oneByOneButton.setSelection(true);
            WidgetUtils.setEnabledRecursive(optionsPanel, true);
        }
    }
}
