package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the check box field's new state to a value listener.
 */
class CheckBoxSelectionListener extends SelectionAdapter {
    final CheckBoxField owner;
    final Consumer consumer;

    CheckBoxSelectionListener(CheckBoxField owner, Consumer consumer) {
        this.owner = owner;
        this.consumer = consumer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        consumer.accept(owner.isChecked());
    }
}
