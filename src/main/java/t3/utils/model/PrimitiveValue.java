package t3.utils.model;

import app.utils.document.FieldType;

/**
 * A field value taken from one source column, stored as the given BSON field type.
 */
public class PrimitiveValue implements FieldValue {

    /** The source column as the field editor shows it: its label and its SQL type name. */
    public record Descriptor(String label, String typeName) {
    }

    private final Descriptor descriptor;
    private final FieldType fieldType;

    public PrimitiveValue(Descriptor descriptor, FieldType fieldType) {
        this.descriptor = descriptor;
        this.fieldType = fieldType;
    }

    public Descriptor descriptor() {
        return descriptor;
    }

    public FieldType fieldType() {
        return fieldType;
    }
}
