/*
 * Reacts to edits of a value field. It only acts while a mode is selected in the wizard: it caps
 * the value at 23 when the second type entry is chosen, reapplies the wizard, and then disables OK
 * if the field is empty.
 */
package t3.tasks.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.WidgetUtils;

class HourInputListener implements ModifyListener {
    final ApplyScope wizard;
    final Combo typeCombo;
    final Text valueText;

    HourInputListener(ApplyScope wizard, Combo typeCombo, Text valueText) {
        this.wizard = wizard;
        this.typeCombo = typeCombo;
        this.valueText = valueText;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        if (wizard.modeCombo.getSelectionIndex() != -1) {
            if (typeCombo.getSelectionIndex() == 1) {
                try {
                    // Non-numeric text throws NumberFormatException, which is swallowed so the
                    // text stays as typed; for "30" the text is cut to its first character, "3".
                    if (Integer.valueOf(valueText.getText()) > 23)
                        valueText.setText(valueText.getText(0, 0));
                } catch (NumberFormatException ignore) {
                }
            }

            wizard.apply();

            // A locked OK button is left as it is, so this check never overrides its lock.
            if (StringUtils.isEmpty(valueText.getText()) && !WidgetUtils.isLocked(wizard.okButton))
                wizard.okButton.setEnabled(false);
        }
    }
}
