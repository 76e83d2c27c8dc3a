/*
 * Reacts to the apply-to-all option in the restore conflict dialog. It records APPLY_TO_ALL as the
 * dialog's scope, clears the one-by-one button, enables the strategy combo and disables every
 * control in the per-document options panel.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.WidgetUtils;

class ApplyAllListener extends SelectionAdapter {

    final Button applyAllButton;
    final Button oneByOneButton;
    final Composite optionsPanel;
    final RestoreConflictDialog controller;

    ApplyAllListener(RestoreConflictDialog controller, Button applyAllButton, Button oneByOneButton,
            Composite optionsPanel) {
        this.controller = controller;
        this.applyAllButton = applyAllButton;
        this.oneByOneButton = oneByOneButton;
        this.optionsPanel = optionsPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Acts only when the button ends up selected; an event that leaves it cleared changes
        // nothing, so the one-by-one listener's settings stay.
        if (applyAllButton.getSelection()) {
            controller.applyScope = ApplyScope.APPLY_TO_ALL;
            oneByOneButton.setSelection(false);
            controller.strategyCombo.setEnabled(true);
            WidgetUtils.setEnabledRecursive(optionsPanel, false);
        }
    }
}
