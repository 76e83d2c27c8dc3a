package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.FieldDescriptor;

/**
 * Builds the form widget for a field of the object that the owner supplier returns.
 */
@FunctionalInterface
public interface TriFunction {

    Object apply(Composite parent, FieldDescriptor field, Supplier ownerSupplier);
}
