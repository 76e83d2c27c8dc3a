/*
 * A fluent builder that collects a parent composite, a change consumer and a value supplier, plus
 * four flags: border, wrap, read-only and multiline. All four flags default to false. Each setter
 * returns this so calls can be chained, and build passes everything to a new ControlOptions. The
 * constructor is package-private, so only code in this package can start a builder.
 */
package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

public class ControlBuilder {
    private final Composite parent;
    private final Consumer onChange;
    private final Supplier valueSupplier;
    private boolean hasBorder = false;
    private boolean wrapText = false;
    private boolean readOnly = false;
    private boolean multiline = false;

    ControlBuilder(Composite parent, Consumer onChange, Supplier valueSupplier) {
        this.parent = parent;
        this.onChange = onChange;
        this.valueSupplier = valueSupplier;
    }

    public ControlBuilder setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
        return this;
    }

    public ControlBuilder setWrapText(boolean wrapText) {
        this.wrapText = wrapText;
        return this;
    }

    public ControlBuilder setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    public ControlBuilder setMultiline(boolean multiline) {
        this.multiline = multiline;
        return this;
    }

    /**
     * Each call creates a new ControlOptions from the current field values, so the builder can be
     * reused or changed after a build.
     */
    public ControlOptions build() {
        return new ControlOptions(parent, onChange, valueSupplier, hasBorder, wrapText, readOnly, multiline);
    }
}
