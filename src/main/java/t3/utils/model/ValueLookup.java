package t3.utils.model;

import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.commons.math3.util.Pair;

/**
 * Finds, for the values of a document model as it is when the lookup is made, the object that
 * holds each of them as a field.
 */
public class ValueLookup {

    private final Map<FieldValue, ObjectValue> parents = new IdentityHashMap<>();

    public ValueLookup(DocumentModel model) {
        if (model != null) {
            for (Relation relation : model.relations()) {
                collect(relation.objectValue());
            }
        }
    }

    private void collect(FieldValue value) {
        if (value instanceof ObjectValue) {
            ObjectValue object = (ObjectValue) value;
            for (Pair<String, FieldValue> pair : object.pairs()) {
                if (pair.getValue() != null) {
                    parents.put(pair.getValue(), object);
                    collect(pair.getValue());
                }
            }
        } else if (value instanceof ArrayValue) {
            collect(((ArrayValue) value).element());
        } else if (value instanceof RelationValue) {
            collect(((RelationValue) value).relation().objectValue());
        }
    }

    /** The object that has the value as one of its fields, or null when none has. */
    public ObjectValue parentOf(FieldValue value) {
        return parents.get(value);
    }
}
