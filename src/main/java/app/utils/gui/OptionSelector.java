package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A check box that passes its selection state to a consumer each time it changes.
 */
public class OptionSelector {
    final Button control;
    private final Consumer<Boolean> onChange;

    public OptionSelector(Composite parent, String text, Consumer<Boolean> onChange) {
        this.onChange = onChange;
        this.control = new Button(parent, SWT.CHECK);
        this.control.setText(text);
        this.control.addSelectionListener(new SelectionIdListener(this));
    }

    void onSelection(boolean selected) {
        onChange.accept(selected);
    }
}
