package t3.utils.model;

/**
 * A field whose value is built from the rows of a related table.
 */
public class RelationValue implements FieldValue {

    private final Relation relation;

    public RelationValue(Relation relation) {
        this.relation = relation;
    }

    public Relation relation() {
        return relation;
    }
}
