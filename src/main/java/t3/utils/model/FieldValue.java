package t3.utils.model;

/**
 * A value of the document model that a migration builds from relational data: a column value, an
 * array, an embedded object or a relation to other tables.
 */
public interface FieldValue {
}
