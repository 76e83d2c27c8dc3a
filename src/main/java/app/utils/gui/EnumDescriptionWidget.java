package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.FieldDescriptor;
import t3.utils.enums.HasDescription;

/**
 * This field shows the description of Enums that implement the {@link HasDescription} interface.
 */
public class EnumDescriptionWidget extends EnumField {


    /**
     * The field type must implement HasDescription, since getLabel casts every value to it.
     */
    public EnumDescriptionWidget(Composite parent, FieldDescriptor field, Supplier ownerSupplier) {
        super(parent, field, ownerSupplier);
    }


    @Override
    protected String getLabel(Enum e) {
        // Throws ClassCastException for enums that do not implement HasDescription.
        return describe((HasDescription) e);
    }


    /**
     * Is called to map the passed enum to a customized label string.
     */
    protected String describe(HasDescription enumValue) {
        return enumValue.getDescription();
    }


}
