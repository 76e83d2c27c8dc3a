package eldanex.gui;

/**
 * Kind of the collection shown in an info bar; a modifiable collection gets an editable name field.
 */
public enum CollectionType {
    COLLECTION,
    COLLECTION_MODIFIABLE,
    VIEW,
    BUCKET
}
