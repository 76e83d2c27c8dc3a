package t3.utils.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents a migration writes, given as the relations (source tables) they are built from.
 */
public class DocumentModel {

    private final List<Relation> relations;

    public DocumentModel(List<Relation> relations) {
        this.relations = new ArrayList<>(relations);
    }

    public List<Relation> relations() {
        return relations;
    }
}
