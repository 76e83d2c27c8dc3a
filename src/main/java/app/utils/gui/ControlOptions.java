package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

/**
 * The options a {@link ControlBuilder} collected for a text control: parent, change callback,
 * value supplier and style flags.
 */
public class ControlOptions {
    final Composite parent;
    final Consumer onChange;
    final Supplier valueSupplier;
    final boolean hasBorder;
    final boolean wrapText;
    final boolean readOnly;
    final boolean multiline;

    ControlOptions(Composite parent, Consumer onChange, Supplier valueSupplier, boolean hasBorder, boolean wrapText,
            boolean readOnly, boolean multiline) {
        this.parent = parent;
        this.onChange = onChange;
        this.valueSupplier = valueSupplier;
        this.hasBorder = hasBorder;
        this.wrapText = wrapText;
        this.readOnly = readOnly;
        this.multiline = multiline;
    }
}
