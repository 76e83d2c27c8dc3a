package t3.utils.sqlexport.mongomappings;

/**
 * The mapping of an embedded-document field; its relationship is one that objects can take.
 */
public class ObjectFieldMapping extends FieldMapping {

    private ObjectRelationship relationship;

    public ObjectFieldMapping(MappingNode parent, String name, boolean readOnly, ObjectRelationship relationship) {
        super(parent, name, readOnly);
        this.relationship = relationship;
    }

    @Override
    public Relationship getRelationship() {
        return (Relationship) relationship;
    }

    public void setRelationship(ObjectRelationship relationship) {
        this.relationship = relationship;
    }
}
