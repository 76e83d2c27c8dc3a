/*
 * Setting field shown as an SWT check box. The field's label text moves onto the box, and the box
 * state is loaded from the setting and written back to it as a Boolean.
 */
package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.Setting;

public class CheckBoxField extends SettingField {
    Button checkBox;
    private boolean textVisible;

    /**
     * textVisible is assigned before the super call, so it already holds true while the superclass
     * constructor runs.
     */
    public CheckBoxField(Composite composite, Setting setting, Supplier supplier) {
        this.textVisible = true;
        super(composite, setting, supplier);
    }

    @Override
    protected void createControl(Composite composite) {
        this.checkBox = new Button(composite, SWT.CHECK);
        this.checkBox.setText(this.label.getText());
        this.label.setText("");
        setTextVisible(true);
    }

    /**
     * Hides the label and drops it from the grid layout, so the control spans both columns. Both
     * layout data objects must be GridData, and an unchanged value returns early.
     */
    public void setTextVisible(boolean bl) {
        if (bl == this.textVisible)
            return;
        this.textVisible = bl;
        this.label.setVisible(bl);
        ((GridData) this.label.getLayoutData()).exclude = !bl;
        ((GridData) this.control.getLayoutData()).horizontalSpan = bl ? 1 : 2;
    }

    @Override
    public void setVisible(boolean bl) {
        super.setVisible(bl);
        if (bl) {
            setTextVisible(this.textVisible);
        }
    }

    @Override
    public void activate() {
        // A null setting value fails on unboxing.
        this.checkBox.setSelection(((Boolean) get()).booleanValue());
    }

    @Override
    public void commitValue() {
        setValue(Boolean.valueOf(this.checkBox.getSelection()));
    }

    public void addValueListener(Consumer<Boolean> consumer) {
        this.checkBox.addSelectionListener(new CheckBoxSelectionListener(this, consumer));
    }

    public boolean isChecked() {
        return this.checkBox.getSelection();
    }
}
