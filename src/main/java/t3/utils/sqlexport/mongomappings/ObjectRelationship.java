package t3.utils.sqlexport.mongomappings;

/**
 * Marks a relationship that an embedded-document field can take.
 */
public interface ObjectRelationship {
}
