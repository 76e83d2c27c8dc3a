package t3.utils.sqlexport.mongomappings;

/**
 * The mapping of an array whose elements become rows of their own table, numbered in an index
 * column.
 */
public class IndexedArrayMapping extends ArrayFieldMapping {

    private String indexColumnName;

    public IndexedArrayMapping(MappingNode parent, String name, boolean readOnly, ArrayRelationship relationship,
            String indexColumnName) {
        super(parent, name, readOnly, relationship);
        this.indexColumnName = indexColumnName;
    }

    public String getIndexColumnName() {
        return indexColumnName;
    }

    public void setIndexColumnName(String indexColumnName) {
        this.indexColumnName = indexColumnName;
    }
}
