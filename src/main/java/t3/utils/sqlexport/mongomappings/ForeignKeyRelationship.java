package t3.utils.sqlexport.mongomappings;

/**
 * Stores a field's data in a new SQL table linked back to the parent row by a foreign key on the new
 * table.
 */
public class ForeignKeyRelationship extends Relationship implements ArrayRelationship {

    private String foreignKeyName;

    public String getForeignKeyName() {
        return foreignKeyName;
    }

    public void setForeignKeyName(String foreignKeyName) {
        this.foreignKeyName = foreignKeyName;
    }
}
