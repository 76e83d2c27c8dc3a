package t3.utils.sqlexport.mongomappings;

/**
 * Marks a relationship that an array field can take.
 */
public interface ArrayRelationship {
}
