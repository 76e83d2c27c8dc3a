package t3.utils.sqlexport.mongomappings;

/**
 * The mapping of one document field, with the relationship that says how its value reaches SQL. A
 * read-only field keeps the relationship it was given.
 */
public abstract class FieldMapping extends MappingNode {

    private final boolean readOnly;

    protected FieldMapping(MappingNode parent, String name, boolean readOnly) {
        super(parent, name);
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public abstract Relationship getRelationship();
}
