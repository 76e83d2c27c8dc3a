package t3.utils.sqlexport.source;

/**
 * What kind of MongoDB container a migration's source is.
 */
public enum ContainerType {
    COLLECTION,
    VIEW
}
