package t3.utils.sqlexport.mongomappings;

/**
 * How the value of a mapped field reaches SQL; each kind of relationship is a subclass, which
 * RelationshipType names.
 */
public abstract class Relationship {
}
