package t3.utils.model;

/**
 * An array field whose items all have the form of one element value; the element is null while
 * none is chosen.
 */
public class ArrayValue implements FieldValue {

    private final FieldValue element;

    public ArrayValue(FieldValue element) {
        this.element = element;
    }

    public FieldValue element() {
        return element;
    }
}
