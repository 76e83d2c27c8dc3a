package app.utils.gui;

import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * One labelled row of a two-column form: a label and the control a subclass creates, which reads
 * its value on {@link #activate()} and writes it back on {@link #commitValue()}.
 */
public abstract class FormField {
    protected final Label label;
    protected Control control;

    protected FormField(Composite parent, String labelText) {
        label = new Label(parent, SWT.NONE);
        label.setText(labelText == null ? "" : labelText);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        createControl(parent);
        Control[] children = parent.getChildren();
        control = children[children.length - 1];
        if (!(control.getLayoutData() instanceof GridData)) {
            control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }
    }

    /** Creates the editing control as the last child of the parent. */
    protected abstract void createControl(Composite parent);

    /** Shows the current value in the control. */
    public abstract void activate();

    /** Writes the control's value back. */
    public abstract void commitValue();

    public void setEnabled(boolean enabled) {
        label.setEnabled(enabled);
        setEnabled(control, enabled);
    }

    private static void setEnabled(Control c, boolean enabled) {
        c.setEnabled(enabled);
        if (c instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                setEnabled(child, enabled);
            }
        }
    }

    /** Hidden rows are also excluded from the layout. */
    public void setVisible(boolean visible) {
        controls().forEach(c -> {
            c.setVisible(visible);
            if (c.getLayoutData() instanceof GridData data) {
                data.exclude = !visible;
            }
        });
    }

    public Stream<Control> controls() {
        return Stream.of(label, control);
    }
}
