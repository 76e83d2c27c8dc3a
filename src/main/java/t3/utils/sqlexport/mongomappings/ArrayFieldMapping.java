package t3.utils.sqlexport.mongomappings;

/**
 * The mapping of an array field; its relationship is one that arrays can take.
 */
public class ArrayFieldMapping extends FieldMapping {

    private ArrayRelationship relationship;

    public ArrayFieldMapping(MappingNode parent, String name, boolean readOnly, ArrayRelationship relationship) {
        super(parent, name, readOnly);
        this.relationship = relationship;
    }

    @Override
    public Relationship getRelationship() {
        return (Relationship) relationship;
    }

    public void setRelationship(ArrayRelationship relationship) {
        this.relationship = relationship;
    }
}
