package t3.model;

/**
 * The reference from a stored item to the folder that holds it, by the folder's id as text.
 */
public class ParentReference {

    private final String idString;

    public ParentReference(String idString) {
        this.idString = idString;
    }

    public String getIdString() {
        return idString;
    }
}
