package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stores the option state and enables both dependent controls only while the option button is
 * selected.
 */
class SelectionEnabler extends SelectionAdapter {
    final DependentOptionsPage owner;

    SelectionEnabler(DependentOptionsPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.optionEnabled = this.owner.optionButton.getSelection();
        this.owner.firstDependentControl.setEnabled(this.owner.optionButton.getSelection());
        this.owner.secondDependentControl.setEnabled(this.owner.optionButton.getSelection());
    }
}
