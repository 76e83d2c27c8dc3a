package app.utils.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.OptionValue;

/**
 * One command-line flag of an external tool, shown as a check box; a selected option is passed to
 * the tool as its {@link OptionValue}.
 */
public class CommandOption {
    public final String flag;
    protected final String text;
    protected final String tip;
    private boolean selected;
    private boolean enabled = true;
    private Button checkbox;
    private final List<SelectionListener> listeners = new ArrayList<>();

    public CommandOption(String flag, String text, String tip, boolean selected) {
        this.flag = flag;
        this.text = text;
        this.tip = tip;
        this.selected = selected;
    }

    /**
     * Creates the check box; with showTip the tip is also written in a label below it, otherwise it
     * is the check box's tool tip only.
     */
    public void createControl(Composite parent, boolean showTip) {
        checkbox = new Button(parent, SWT.CHECK);
        checkbox.setText(text);
        checkbox.setToolTipText(tip);
        checkbox.setSelection(selected);
        checkbox.setEnabled(enabled);
        checkbox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        checkbox.addListener(SWT.Selection, e -> selected = checkbox.getSelection());
        listeners.forEach(checkbox::addSelectionListener);
        if (showTip && tip != null) {
            Label tipLabel = new Label(parent, SWT.WRAP);
            tipLabel.setText(tip);
            GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
            data.horizontalIndent = 20;
            tipLabel.setLayoutData(data);
        }
    }

    /** Listens to the user ticking or unticking the option. */
    public void addListener(SelectionListener listener) {
        listeners.add(listener);
        if (checkbox != null && !checkbox.isDisposed()) {
            checkbox.addSelectionListener(listener);
        }
    }

    public String getFlag() {
        return flag;
    }

    /** Subclasses narrow this to what the current connection supports. */
    public boolean isAvailable() {
        return true;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (checkbox != null && !checkbox.isDisposed()) {
            checkbox.setSelection(selected);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (checkbox != null && !checkbox.isDisposed()) {
            checkbox.setEnabled(enabled);
        }
    }

    public OptionValue toOptionValue() {
        return new OptionValue(flag);
    }
}
