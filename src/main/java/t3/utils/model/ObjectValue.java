package t3.utils.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;

/**
 * An embedded object: its fields as name and value pairs, in the order they are written.
 */
public class ObjectValue implements FieldValue {

    private final List<Pair<String, FieldValue>> pairs;

    public ObjectValue() {
        this(new ArrayList<>());
    }

    public ObjectValue(List<Pair<String, FieldValue>> pairs) {
        this.pairs = pairs;
    }

    /** The fields of the object; changes to the list change the object. */
    public List<Pair<String, FieldValue>> pairs() {
        return pairs;
    }
}
